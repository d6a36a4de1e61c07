/*
 * Exposes CalDAV trial and purchase state to the UI as LiveData of CaldavInfo. observeInfo creates
 * the LiveData on first use with a synchronously built value. After that, RxBus status or price
 * events and a confirmed trial dialog rebuild the info on a background executor and post it.
 * buildInfo changes the CaldavInfo already held by the LiveData in place. Updates are dropped
 * until observeInfo has been called once.
 */
package com.quadalix.seltania.v2.components.preferences

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.quadalix.seltania.A2DOApplication
import com.quadalix.seltania.R
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventCaldavPriceObtained
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventCaldavStatusChanged
import com.quadalix.seltania.v2.utils.RxBus
import com.quadalix.seltania.v2.utils.TimeUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.Executors

/**
 * getApplication returns the object passed to the superclass, A2DOApplication.getInstance(), not
 * the app parameter.
 */
class PurchaseCaldavViewModel(val app: Application) : AndroidViewModel(A2DOApplication.getInstance()) {
    private var infoLiveData: MutableLiveData<CaldavInfo>? = null

    init {
        // Both event types trigger the same rebuild on the main thread.
        disposables.add(RxBus.instance.asObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    if (event is EventCaldavStatusChanged) {
                        requestInfoUpdate()
                    } else if (event is EventCaldavPriceObtained) {
                        requestInfoUpdate()
                    }
                })

    }

    private fun requestInfoUpdate() {
        // Does nothing while infoLiveData is still null, because postValue is reached only through
        // the null-checked reference.
        Executors.newSingleThreadExecutor().submit(Runnable {
            val liveData = infoLiveData
            liveData?.postValue(buildInfo())
        })
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    fun observeInfo(): LiveData<CaldavInfo> {
        // The first call runs buildInfo on the calling thread, which setValue requires to be the
        // main thread.
        if (infoLiveData == null) {
            val info = buildInfo()
            infoLiveData = MutableLiveData()
            infoLiveData!!.value = info
        }
        return infoLiveData!!
    }

    private fun buildInfo(): CaldavInfo {
        // Later builds change the same instance that observers already hold.
        val current = infoLiveData?.value ?: CaldavInfo()
        try {
            val app = getApplication<A2DOApplication>()
            // A fresh CaldavInfo has trialAvailable false, so the first build passes true to
            // refreshCaldavStatus and sets the flag; later builds on that instance pass false.
            if (!current.trialAvailable) {
                current.trialAvailable = true
                app.refreshCaldavStatus(true, 0)
            } else {
                app.refreshCaldavStatus(false, 0)
            }

            current.trialActive = app.isCaldavTrialActive()
            current.lastChecked = app.getCaldavLastChecked()
            current.purchased = app.isCalDAVPurchased()
            current.statusCode = app.getCaldavStatus()

            // A missing item or a null price throws. The catch stores the exception in error, and
            // fields already updated above keep their new values.
            var sku = app.getiAppItem("2do_caldav")?: throw NullPointerException()

            val price = sku.price!!
            // A blank price keeps the previous value or the "1.99$" default.
            if (!price.isBlank()) {
                current.price = price
            }

            current.error = null
        } catch (e: Exception) {
            current.error = e
        }
        return current
    }

    fun showTrialDialog(activity: FragmentActivity?) {
        // A null activity shows nothing; the trial date is saved only after the positive button.
        activity?.let {
            MaterialDialog.Builder(activity)
                    .title(R.string.caldav_free_trial)
                    .content(R.string.v2_confirm_caldav_trial)
                    .positiveText(R.string.ok)
                    .negativeText(R.string.cancel)
                    .onPositive { _, which ->
                        if (which == DialogAction.POSITIVE) {
                            Executors.newSingleThreadExecutor().submit(Runnable {
                                A2DOApplication.getSettings()!!
                                        .setCaldavTrialDate(TimeUtils.nowMillis())

                                val liveData = infoLiveData
                                liveData?.postValue(buildInfo())
                            })
                        }
                    }
                    .show()
        }
    }

    companion object {
        // Shared by all instances of this view model
        private var disposables = CompositeDisposable()
    }
}
