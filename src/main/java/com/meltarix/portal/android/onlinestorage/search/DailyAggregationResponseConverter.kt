/*
 * Turns a daily aggregation response into a map from day to count, newest day first. Day keys are
 * read under the "createdate" namespace and parsed as GMT dates.
 */
package com.meltarix.portal.android.onlinestorage.search

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResponseCount
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResponseDailyAggregation

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.TreeMap

class DailyAggregationResponseConverter {
    @Throws(ParseException::class)
    fun convertResponseToDailyAggregation(response: ResponseDailyAggregation?): Map<Date, Int> {
        // Reverse ordering makes iteration run from the latest date to the earliest.
        val sortedMap = TreeMap<Date, Int>(Collections.reverseOrder())
        // A null response or a missing "createdate" entry both give an empty map rather than an
        // error.
        if (response == null || createdDates(response).isEmpty()) {
            return sortedMap
        }
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // With GMT set, a "yyyy-MM-dd" key parses to midnight GMT of that day, whatever the device
        // time zone is.
        dateFormat.timeZone = TimeZone.getTimeZone("GMT")
        for ((dateAsString, responseCount) in createdDates(response).entries) {
            // A key that doesn't match the pattern throws ParseException to the caller, and no
            // partial map is returned.
            val date = dateFormat.parse(dateAsString)
            sortedMap[date] = responseCount.count
        }
        return sortedMap
    }

    private fun createdDates(response: ResponseDailyAggregation): Map<String, ResponseCount> {
        var dates = emptyMap<String, ResponseCount>()
        // The namespace is checked first because getValue throws when the key is absent.
        if (response.namespacesToProperties.containsKey("createdate")) {
            dates = response.namespacesToProperties.getValue("createdate")
        }
        return dates
    }
}
