package datastore.preferences

// Runs the transform, then freezes the preferences it returned
public fun edit(
    transform: suspend (MutablePreferences) -> MutablePreferences
): suspend (MutablePreferences) -> MutablePreferences = { preferences ->
    val result = transform(preferences)
    result.frozen.set(true)
    result
}
