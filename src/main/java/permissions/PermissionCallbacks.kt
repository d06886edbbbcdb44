/*
 * Offers two requests, each taking a rationale for the user and a callback that receives true or
 * false: one for runtime permissions, one for the write-settings grant.
 */
package permissions

/**
 * Asks the user for permissions on behalf of a host screen and reports whether they were given.
 */
interface PermissionCallbacks {
    fun requestPermissions(
        host: PermissionHost,
        permissions: List<String>,
        rationale: String,
        callback: (Boolean) -> Unit,
    )

    fun requestWriteSettings(
        host: PermissionHost,
        rationale: String,
        callback: (Boolean) -> Unit,
    )
}
