package datastore.preferences

import java.util.Collections
import java.util.LinkedHashMap

// Runs the transform on an unfrozen copy of the preferences and returns that copy
public fun copy(
    transform: suspend (MutablePreferences) -> Unit
): suspend (MutablePreferences) -> MutablePreferences = { preferences ->
    val map = Collections.unmodifiableMap(preferences.preferencesMap)
    val copy = MutablePreferences(LinkedHashMap(map), false)
    transform(copy)
    copy
}
