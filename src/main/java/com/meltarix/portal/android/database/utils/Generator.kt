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
   * Pool for random text; it mixes letters, digits and punctuation such as "§" and "/" so
   * generated fields are not purely alphanumeric.
   */
  private val allowedChars = (('A'..'Z') + ('a'..'z') + ('0'..'9') + "!§\$%&/()".toList())

  /**
   * Returns the prefix followed by length random characters, so the default result is the prefix
   * plus 100 characters and differs on every call.
   */
  private fun randomString(prefix: String, length: Int = 100): String {
    return prefix + (1..length).map { allowedChars.random() }.joinToString("")
  }

  /**
   * Builds an ad-type mail on top of mailEntity. folderId defaults to Long.MAX_VALUE and mailType
   * to the EMAIL_AD text. A null accountUid falls back to the account id as text.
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
   * Test mail row with overridable fields. from, sender, textBody and preview default to fresh
   * random strings, so two calls with defaults never share those values. Pass them explicitly when
   * comparing rows.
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
    // sanitizedSubject is filled from sender and inlineAttachments from bodyDownloaded.
    // isBodyDownloaded is always true, whatever bodyDownloaded holds. The subject is random on
    // every call and cannot be overridden.
    return MailEntity(
      id = id,
      remoteUid = remoteMailUid,
      folderId = folderId,
      syncUid = accountUid ?: accountId.toString(),
      account = accountId,
      subject = randomString("mail db subject"),
      sanitizedSubject = sender,
      fromHeader = from,
      replyHeader = null,
      toHeader = "some@recipient.example",
      ccHeader = "cc@recipient.example",
      bccHeader = "bcc@recipient.example",
      date = date,
      internalDate = internalDate,
      messagePriority = 3,
      isReplied = false,
      attachmentsRemoteUri = "some/body/uri",
      previewText = preview,
      mailStoreContent = textBody,
      hasAttachments = hasAttachments,
      isBodyDownloaded = true,
      isUnread = isUnread,
      isAnswered = false,
      isForwarded = false,
      isStarred = isStarred,
      attachmentFlag = 0,
      isLokMode = true,
      isHidden = isHidden,
      mailstormJob = null,
      mailstormRemoteId = null,
      isMailstormPrimary = false,
      mailstormSender = null,
      mailstormAlias = null,
      isReceiptReadPending = false,
      isReceiptSendPending = false,
      inlineAttachments = bodyDownloaded,
      contentType = 2,
      draftReference = "",
      draftRemoteUpdateUrl = null,
      isMimeFallback = false,
      neighbourhoodItemShared = false,
      isInvitation = false,
      mailType = mailType,
      inboxAdDataId = null,
      isNew = isNew
    )
  }

  /**
   * mailId has no default, so every attachment must name the mail row it belongs to.
   */
  fun attachmentEntity(
    id: Long = 0,
    mailId: Long
  ): AttachmentEntity {
    return AttachmentEntity(
      id = id,
      mailDbId = mailId,
      type = "image/jpeg",
      name = "IMG123.jpg",
      sizeBytes = 123,
      storageType = 2,
      remoteUri = "../../Mail/1683709253051303804/Attachment/MF8x/TemporaryUrl",
      dataUri = "../../Mail/1683709253051303804/Attachment/MF8x",
      isInline = 0,
      partId = "",
      isRfc = false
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
    // Only the parameters passed in vary. Every other field, including type EMAIL_AD and folderId
    // 0, is fixed. uuid and timestamp change per call unless given.
    return InboxAdData(
      uuid = uuid,
      position = position,
      senderPart = "sender",
      subject = "subject",
      preview = "preview",
      promotionalText = "promotext",
      type = MessageType.EMAIL_AD,
      contentUrl = contentUrl,
      optOutUrl = "optoutUrl",
      additionalInfo = emptyMap(),
      importedFolderId = 0,
      iconUrl = "iconUrl",
      avatarIconUri = "avatarIconUri",
      viewTrackingUrls = emptyList(),
      replaceTrackingUrls = emptyList(),
      clickTrackingUrls = clickTrackingUrls,
      hasHtmlContent = false,
      isLoaded = false,
      accountUuid = accountUid,
      folderId = 0,
      wasSelected = false,
      wasImpressed = false,
      timestamp = timestamp,
      campaignId = campaignId,
      bannerId = "bannerId",
      folderType = folderType,
      closeButtonDelay = closeButtonDelay,
      loadedSuccessful = false,
      impressionPadding = 0.0f,
      parentUuid = "parentAdUuid"
    )
  }

  /**
   * url, clickUrl and the single tracking entry embed id, so images with distinct ids get distinct
   * strings, for example id 3 gives "url3".
   */
  fun inboxAdImageEntity(
    id: Long,
    adId: Long,
    width: Int = 300,
    height: Int = 145
  ) = InboxAdImage(
      inboxAdImageId = id,
      ownerId = adId,
      url = "url$id",
      clickUrl = "clickUrl$id",
      includedInsideMultiBanner = listOf("tracking$id"),
      width = width,
      height = height
  )

  /**
   * remoteUid is derived from id, as in "remoteFolderUid5", so folders with different ids never
   * share a remote uid.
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
      remoteUid = "remoteFolderUid$id",
      accountUid = accountUid,
      accountDbId = accountId,
      name = name,
      path = path,
      type = type,
      unreadCount = unreadCount,
      totalMailCount = totalMailCount,
      pendingSync = false,
      earliestMailDate = -1L,
      lastRefreshTime = 0L,
      newMessageCount = 0,
      isHidden = false,
      sortingPath = sortingPath,
      eTag = "etag",
      lastSyncedMoveIndex = -1,
      neighbourhoodLastVisit = 0L
    )

  /**
   * The default remoteUid uses the id passed in the same call, so it matches folderEntity's naming
   * unless overridden. updatedAt is always 123.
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
      accountDbId = accountId,
      name = name,
      remoteQuery = "remoteQuery",
      queryType = type,
      unreadCount = unreadCount,
      totalMailCount = totalMailCount,
      lastVisit = lastVisit,
      eTag = etag,
      sortKey = sortKey,
      updatedAt = 123
    )
}
