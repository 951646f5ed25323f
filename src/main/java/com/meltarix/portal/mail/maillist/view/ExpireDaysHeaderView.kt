package com.meltarix.portal.mail.maillist.view

import android.content.Context

/**
 * The header over a folder whose mails are deleted after some days: the days, with the button
 * that empties the folder.
 */
class ExpireDaysHeaderView(context: Context) : EmptyFolderHeaderView(context)
