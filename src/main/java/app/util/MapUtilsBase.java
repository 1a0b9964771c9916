package app.util;

/**
 * Base of the map helpers in MapUtils; it adds no members of its own.
 */
abstract class MapUtilsBase {
}
