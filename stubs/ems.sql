-- Stand-in for the EMS database: one sample table per service (sms, nms, dbms), a few rows each.
-- Loading it again resets the rows.
drop table if exists sms_server, nms_device, dbms_instance;

create table sms_server (server_id int primary key, host_name varchar(100), ip_address varchar(40), os_name varchar(100));
create table nms_device (device_id int primary key, device_name varchar(100), ip_address varchar(40), vendor varchar(100));
create table dbms_instance (instance_id int primary key, instance_name varchar(100), dbms_type varchar(40), db_version varchar(40));

insert into sms_server values
    (1, 'web-01', '127.0.0.11', 'Debian 12'),
    (2, 'web-02', '127.0.0.12', 'Debian 12'),
    (3, 'batch-01', '127.0.0.13', 'Rocky Linux 9');
insert into nms_device values
    (1, 'core-switch', '127.0.0.21', 'Cisco'),
    (2, 'edge-router', '127.0.0.22', 'Juniper');
insert into dbms_instance values
    (1, 'itsm-db', 'PostgreSQL', '15'),
    (2, 'erp-db', 'Oracle', '19c');
