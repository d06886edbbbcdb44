/*
 * Handles the result of a contact pick by reading the chosen contact's display name, installing
 * the sound file as a media entry and setting it as that contact's custom ringtone. The callback
 * gets true with the name only when exactly one contact row was updated. A cancelled pick, a
 * refused insert or any other row count gives false with an empty string.
 */
package permissions

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.ContactsContract
import androidx.activity.result.ActivityResult
import java.io.File

class ContactRingtonePicker(
    private val callback: (Boolean, String) -> Unit,
    private val installer: RingtoneInstaller,
    private val context: Context,
    private val file: File,
) : (ActivityResult) -> Unit {
    override fun invoke(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val uri = result.data?.data
            // The contact ID is the last path segment of the picked URI, so a URI ending in /42
            // gives 42, and the contact URI is rebuilt from it.
            val contactID = uri.toString().split("/").last()
            val contact = Uri.parse(ContactsContract.Contacts.CONTENT_URI.toString() + "/" + contactID)

            var cursor = uri?.let {
                context.contentResolver.query(
                    it,
                    arrayOf(ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.CUSTOM_RINGTONE),
                    null, null, null
                )
            }
            cursor?.moveToFirst()
            // With no cursor the name falls back to empty.
            val name = cursor?.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME)) ?: ""
            cursor?.close()

            val ringtoneUri = installer.insertMediaFile(
                context,
                file,
                50,
            )
            // A refused insert leaves no tone to give the contact.
            if (ringtoneUri == null) {
                callback(false, "")
                return
            }
            val contentValues = ContentValues()
            contentValues.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtoneUri.toString())
            val updatedRows =
                context.contentResolver.update(contact, contentValues, null, null)

            if (updatedRows == 1) {
                callback(true, name)
            } else {
                callback(false, "")
            }
        } else {
            callback(false, "")
        }
    }
}
