/*
 * Builds sample database entity objects (mails, ads, attachments, ad images, folders and virtual
 * folders) whose fields are fixed strings, per-call timestamps or random text, each overridable
 * through default parameters. adEntity does not build its own object but forwards ad-style
 * defaults to mailEntity, and randomString supplies the random text that mailEntity uses for
 * sender, from, subject, preview and body. Identifier strings are derived from the id argument, so
 * folderEntity and virtualFolderEntity produce matching remote folder ids for the same id. No
 * state is kept between calls, so they can be made in any order.
 */
package com.meltarix.portal.android.database.utils

import com.meltarix.portal.android.database.room.entities.AttachmentEntity
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.InboxAdData
import com.meltarix.portal.android.database.room.entities.InboxAdImage
import com.meltarix.portal.android.database.room.entities.MailEntity
import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import com.meltarix.portal.model.MessageType
import java.util.Date
import java.util.UUID

internal object Generator {
  /**
   * The pool has 70 characters: 26 upper-case letters, 26 lower-case letters, 10 digits and the 8
   * symbols listed.
   */
  private val allowedChars = (('A'..'Z') + ('a'..'z') + ('0'..'9') + "!§\$%&/()".toList())

  /**
   * Each character is drawn independently from allowedChars, so the result is prefix.length +
   * length characters long. For example, "mail db from" (12 characters) with the default length
   * gives 112 characters. Uniqueness between calls is likely but not guaranteed.
   */
  private fun randomString(prefix: String, length: Int = 100): String {
    return prefix + (1..length).map { allowedChars.random() }.joinToString("")
  }

  /**
   * Forwards to mailEntity, keeping that function's defaults for isNew, textBody, hasAttachments
   * and preview. Unlike mailEntity, from and sender default to empty strings rather than random
   * text, and folderId defaults to Long.MAX_VALUE. A null accountUid is replaced by accountId as
   * text, for example "1", before mailEntity is called.
   */
  fun adEntity(
    id: Long = 56,
    remoteMailUid: String = "7b1e4bc5-f980-40ba-9cb1-f2615e4065b8",
    accountId: Long = 1,
    accountUid: String? = "5a16b43-60f2-48cf-9518-494dce690a3f",
    from: String = "",
    sender: String = "",
    folderId: Long = Long.MAX_VALUE,
    isStarred: Boolean = false,
    isHidden: Int = 0,
    mailType: String = MessageType.EMAIL_AD.text,
    date: Long = Date().time,
    internalDate: Long = Date().time,
    bodyDownloaded: Int = 1,
    isUnread: Boolean = false
  ) = mailEntity(
    id = id,
    remoteMailUid = remoteMailUid,
    accountId = accountId,
    accountUid = accountUid ?: accountId.toString(),
    from = from,
    sender = sender,
    folderId = folderId,
    isStarred = isStarred,
    isHidden = isHidden,
    mailType = mailType,
    date = date,
    internalDate = internalDate,
    bodyDownloaded = bodyDownloaded,
    isUnread = isUnread
  )

  /**
   * Default expressions are evaluated on each call, so two calls with no arguments still differ in
   * from, sender, textBody and preview, and their dates may differ by milliseconds. A null
   * accountUid becomes the accountId string, so the default gives "123". The to, cc, bcc, priority
   * and bodyUri fields are always fixed values.
   */
  fun mailEntity(
    id: Long = 42,
    remoteMailUid: String = "42",
    accountId: Long = 123,
    accountUid: String? = null,
    from: String = randomString("mail db from"),
    sender: String = randomString("mail db sender"),
    folderId: Long = 1,
    isStarred: Boolean = false,
    isHidden: Int = 0,
    mailType: String = "email",
    date: Long = Date().time,
    internalDate: Long = Date().time,
    bodyDownloaded: Int = 5,
    isUnread: Boolean = false,
    isNew: Boolean = true,
    textBody: String? = randomString("preeeeeview"),
    hasAttachments: Boolean = true,
    preview: String? = randomString("preeeeeview ")
  ): MailEntity {
    // The subject is random on every call and cannot be overridden.
    return MailEntity(
      id = id,
      remoteMailUid = remoteMailUid,
      folderId = folderId,
      accountUid = accountUid ?: accountId.toString(),
      accountId = accountId,
      subject = randomString("mail db subject"),
      sender = sender,
      from = from,
      replyTo = null,
      to = "some@recipient.example",
      cc = "cc@recipient.example",
      bcc = "bcc@recipient.example",
      date = date,
      internalDate = internalDate,
      priority = 3,
      bodyUri = "some/body/uri",
      preview = preview,
      textBody = textBody,
      hasAttachments = hasAttachments,
      isUnread = isUnread,
      isAnswered = false,
      isForwarded = false,
      isStarred = isStarred,
      syncStatus = 0,
      isHidden = isHidden,
      bodyDownloaded = bodyDownloaded,
      previewDownloaded = null,
      mailBodyUri = null,
      pgpType = null,
      mailType = mailType,
      isNew = isNew
    )
  }

  /**
   * mailId has no default and must be given. attachmentId always copies id, so the default id 0
   * yields attachmentId 0, while the name, type, size and URIs are identical on every call.
   */
  fun attachmentEntity(
    id: Long = 0,
    mailId: Long
  ): AttachmentEntity {
    return AttachmentEntity(
      id = id,
      mailId = mailId,
      contentType = "image/jpeg",
      name = "IMG123.jpg",
      size = 123,
      status = 2,
      temporaryUri = "../../Mail/1683709253051303804/Attachment/MF8x/TemporaryUrl",
      uri = "../../Mail/1683709253051303804/Attachment/MF8x",
      attachmentId = id,
      inline = false
    )
  }

  // InboxAdDatas
  fun inboxAdData(
    uuid: String = UUID.randomUUID().toString(),
    accountUid: String = "accountUuid",
    position: Int = 0,
    timestamp: Long = System.currentTimeMillis(),
    folderType: String = "inbox",
    campaignId: String = "campaignId",
    contentUrl: String = "contentUrl",
    clickTrackingUrls: List<String> = emptyList(),
    closeButtonDelay: Long = 0
  ): InboxAdData {
    // Only the parameters passed in vary. Every other field, including type EMAIL_AD, is fixed.
    // uuid and timestamp (creation and expiry) change per call unless given.
    return InboxAdData(
      uuid = uuid,
      position = position,
      sender = "sender",
      subject = "subject",
      preview = "preview",
      promotext = "promotext",
      type = MessageType.EMAIL_AD,
      contentUrl = contentUrl,
      optoutUrl = "optoutUrl",
      targeting = emptyMap(),
      expiresAt = timestamp,
      imageUrl = "iconUrl",
      highUri = "avatarIconUri",
      deleteUrls = emptyList(),
      displayUrls = emptyList(),
      clickUrls = clickTrackingUrls,
      resource = false,
      accountUuid = accountUid,
      refreshCache = false,
      creationDate = timestamp,
      campaignId = campaignId,
      bannerId = "bannerId",
      folder = folderType,
      closeButtonDelay = closeButtonDelay,
      isFallbackAd = false,
      ppid = "",
      parentAdUid = "parentAdUuid"
    )
  }

  /**
   * The URL fields embed the id, so id 7 gives "url7", "clickUrl7" and a tracking list of
   * ["tracking7"]. Width and height default to 300 by 145.
   */
  fun inboxAdImageEntity(
    id: Long,
    adId: Long,
    width: Int = 300,
    height: Int = 145
  ) = InboxAdImage(
      id = id,
      adId = adId,
      imageUrl = "url$id",
      clickUrl = "clickUrl$id",
      trackingUrlsString = listOf("tracking$id"),
      width = width,
      height = height
  )

  /**
   * uid is built from id, so id 5 gives "remoteFolderUid5", and etag is always "etag". Only id,
   * accountUid, accountId, name, path and type reach the entity.
   */
  fun folderEntity(
    id: Long = 0,
    accountId: Long = 1,
    accountUid: String = "accountUid",
    unreadCount: Int = 0,
    totalMailCount: Int = 0,
    name: String = "name",
    path: String = "path",
    type: Int = 7,
    sortingPath: String = "sortingPath"
  ) = FolderEntity(
      id = id,
      uid = "remoteFolderUid$id",
      accountUuid = accountUid,
      accountId = accountId,
      name = name,
      path = path,
      type = type,
      etag = "etag"
    )

  /**
   * The default remoteUid uses the id passed in the same call, so it matches folderEntity's naming
   * unless overridden.
   */
  fun virtualFolderEntity(
    id: Long = 0,
    accountId: Long = 1,
    accountUid: String = "accountUid",
    remoteUid: String = "remoteFolderUid$id",
    unreadCount: Int = 0,
    totalMailCount: Int = 0,
    type: String = "type",
    lastVisit: Long = 0,
    etag: String? = null,
    name: String = "name",
    sortKey: Long? = null
  ) = VirtualFolderEntity(
      id = id,
      remoteUid = remoteUid,
      accountUid = accountUid,
      accountId = accountId,
      name = name,
      remoteQuery = "remoteQuery",
      type = type,
      unreadCount = unreadCount,
      totalMailCount = totalMailCount,
      lastVisit = lastVisit,
      etag = etag,
      sortKey = sortKey
    )
}
