-- Stand-in for the ITSM database: only the CMDB tables and columns that zeniusQuery.xml reads and
-- writes, with one CMDB type per sample service. Loading it again resets the CMDB.
drop table if exists cmdb_ci_data_history, cmdb_ci_history, cmdb_ci_data, cmdb_ci, cmdb_attribute, cmdb_type;

create table cmdb_type (
    class_id varchar(40) primary key,
    type_alias varchar(100) not null,
    type_nm varchar(200)
);
create table cmdb_attribute (
    attribute_id varchar(40) primary key,
    class_id varchar(40) not null references cmdb_type,
    attribute_alias varchar(100) not null,
    attribute_nm varchar(200)
);
create table cmdb_ci (
    ci_id varchar(40) primary key,
    ci_no varchar(40) not null unique,
    class_id varchar(40) not null references cmdb_type,
    mapping_key varchar(200) not null,
    ci_nm varchar(200) not null,
    ci_desc varchar(1000)
);
create table cmdb_ci_data (
    ci_id varchar(40) not null references cmdb_ci,
    attribute_id varchar(40) not null references cmdb_attribute,
    value varchar(4000),
    primary key (ci_id, attribute_id)
);
create table cmdb_ci_history (
    history_id serial primary key,
    ci_id varchar(40) not null,
    ci_no varchar(40) not null,
    class_id varchar(40) not null,
    mapping_key varchar(200) not null,
    ci_nm varchar(200) not null,
    ci_desc varchar(1000),
    history_dt timestamp not null default now()
);
create table cmdb_ci_data_history (
    history_id serial primary key,
    ci_id varchar(40) not null,
    attribute_id varchar(40) not null,
    value varchar(4000),
    history_dt timestamp not null default now()
);

insert into cmdb_type values
    ('C0001', 'SERVER', 'Server'),
    ('C0002', 'NETWORK', 'Network device'),
    ('C0003', 'DATABASE', 'Database');
insert into cmdb_attribute values
    ('A0001', 'C0001', 'hostname', 'Host name'),
    ('A0002', 'C0001', 'ip', 'IP address'),
    ('A0003', 'C0001', 'os', 'Operating system'),
    ('A0004', 'C0002', 'ip', 'IP address'),
    ('A0005', 'C0002', 'vendor', 'Vendor'),
    ('A0006', 'C0003', 'dbms_type', 'DBMS type'),
    ('A0007', 'C0003', 'version', 'Version');
