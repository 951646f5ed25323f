/*
 * Carries events between fragments as LiveData, each pair being a private mutable source and a
 * read-only public view. Every update goes through postValue, so callers may post from any thread.
 * Observers receive the values on the main thread. Account changes use a plain MutableLiveData,
 * and the other events use SingleLiveData. A separate flag records whether the layer shown through
 * onPPPVisible is currently open.
 */
package com.meltarix.portal.mail.maillist.view

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.meltarix.portal.android.lib.architecture.SingleLiveData
import com.meltarix.portal.android.mail.outboxsync.event.MailSentEvent
import com.meltarix.portal.model.Folder

class FragmentsSharedViewModel : ViewModel() {

    private val _mailSentEventLiveData = SingleLiveData<MailSentEvent>()
    val mailSentEventLiveData: LiveData<MailSentEvent>
        get() = _mailSentEventLiveData

    fun onMailSentEvent(mailSentEvent: MailSentEvent) {
        // If two events are posted before the main thread runs, only the later one reaches
        // observers; the same holds for every post in this class.
        _mailSentEventLiveData.postValue(mailSentEvent)
    }

    private val _localPCLWorkLiveData = SingleLiveData<Boolean>()
    val localPCLWorkLiveData: LiveData<Boolean>
        get() = _localPCLWorkLiveData

    fun onLocalPClWorkFinished(isLocalPclWorkFinished: Boolean) {
        _localPCLWorkLiveData.postValue(isLocalPclWorkFinished)
    }

    /**
     * As a plain MutableLiveData, this keeps the last account and folder pair and hands it to each
     * new observer.
     */
    private val _accountIdLiveData = MutableLiveData<Pair<Long, Folder>>()
    val accountIdLiveData: LiveData<Pair<Long, Folder>>
        get() = _accountIdLiveData

    fun onAccountChange(accountId: Long, folder: Folder) {
        _accountIdLiveData.postValue(Pair(accountId, folder))
    }

    private val _folderClearedLiveData = SingleLiveData<Unit>()
    val folderClearedLiveData: LiveData<Unit>
        get() = _folderClearedLiveData

    fun onFolderCleared() {
        _folderClearedLiveData.postValue(Unit)
    }

    private val _accountUuidActivatedByUUP = SingleLiveData<String>()
    val accountUuidActivatedByUUP: LiveData<String>
        get() = _accountUuidActivatedByUUP

    fun onOneInboxActivatedByUUPForAccountId(accountUUID: String) {
        _accountUuidActivatedByUUP.postValue(accountUUID)
    }
    private val _uppLayerMadeVisible = SingleLiveData<Unit>()
    val uppLayerMadeVisible: LiveData<Unit>
        get() = _uppLayerMadeVisible

    /**
     * Assigned directly rather than posted, so callers reading it see the change at once, ahead of
     * any observer callback.
     */
    var isUppLayerVisible = false
        private set

    private val _threeWaySpamRemoved = SingleLiveData<String>()
    val threeWaySpamRemoved: LiveData<String>
        get() = _threeWaySpamRemoved

    fun onThreeWaySpamRemoved(accountUuid: String) {
        _threeWaySpamRemoved.postValue(accountUuid)
    }

    /**
     * The flag is set before the post, so it is already true when observers handle the signal.
     */
    fun onPPPVisible() {
        isUppLayerVisible = true
        _uppLayerMadeVisible.postValue(Unit)
    }

    /**
     * Only clears the flag; nothing is posted, so observers are not told that the layer closed.
     */
    fun onPPPClosed() {
        isUppLayerVisible = false
    }
}
