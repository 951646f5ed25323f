package com.meltarix.portal.android.mail.tracking2.model

/**
 * What an event tells: its kind, and the content, page and area of the app it happened in.
 */
data class EventData(
    val businessEventType: BusinessEventType,
    val contentName: ContentName,
    val pageType: PageType,
    val applicationArea: ApplicationArea,
)

/**
 * Each enum has a single value; another kind of event needs a new entry.
 */
enum class BusinessEventType { SCREEN_VIEW }

enum class ContentName { DEBUG_MENU }

enum class PageType { APPLICATION }

enum class ApplicationArea { MAIL }
