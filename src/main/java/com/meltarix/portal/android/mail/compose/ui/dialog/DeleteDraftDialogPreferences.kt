package com.meltarix.portal.android.mail.compose.ui.dialog

/**
 * The settings of the compose screen's delete-draft dialog. The app reads none of them yet.
 */
class DeleteDraftDialogPreferences
