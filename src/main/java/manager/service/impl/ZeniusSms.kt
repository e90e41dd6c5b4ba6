/*
 * Subclass of ZeniusService with no members or overrides of its own.
 */
package manager.service.impl

import manager.service.ZeniusService

class ZeniusSms : ZeniusService()
