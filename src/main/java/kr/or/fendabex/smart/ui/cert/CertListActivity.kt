/*
 * Shows the stored certificates in a list so the user can pick one to sign with, delete one after
 * confirming, or open CertImportActivity to import one. onCreate reads the request extras, sets up
 * the adapter, creates a CertManager and loads the list, in that order. A certificate selection
 * goes to CertManager, and a result arriving under CertManager.REQUEST_KEYPAD is parsed into
 * either an error message or a 106 result carrying the sign data. requestType, subjectDNs and
 * lastLogin are shared with the adapter, which uses them to mark and highlight rows.
 */
package kr.or.fendabex.smart.ui.cert

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import androidx.databinding.DataBindingUtil

import bd.DialogCertListBinding
import bd.ActivityCertInfoBinding

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

import com.dalleria.keystore.KeyInfo

import app.util.AppPrefs
import app.util.TraceLogger

import cert.CertItem
import cert.CertManager

import kr.or.fendabex.smart.R
import kr.or.fendabex.smart.ui.root.RootActivity

import model.SubjectDn

import zc.CertDialog

class CertListActivity : RootActivity() {

    private lateinit var binding: DialogCertListBinding
    private lateinit var certAdapter: CertListItemAdapter

    /**
     * Stays 0 when the intent has no extras; otherwise defaults to 101, and 102 makes getView skip
     * row marking.
     */
    private var requestType = 0
    private var verifyType  = 0
    private var nonce: String? = null
    /**
     * Holds getName() of each stored SubjectDn entry, while getView checks each certificate's
     * subjectDn against this list.
     */
    private var subjectDNs: ArrayList<String>? = null
    private var certManager: CertManager? = null
    private var lastLogin: String? = null

    /**
     * Echoes the caller's type, verify value and nonce, both in the default cancel result and in
     * the success result.
     */
    private fun buildResultIntent() = Intent().apply {
        putExtra("KEY_TYPE", requestType)
        putExtra("KEY_VERIFY", verifyType)
        putExtra("nonce", nonce)
    }

    // 인증서 목록 갱신 후 빈 목록 여부 표시
    private fun displayCertList() {
        TraceLogger.debug(">> displayCertList()")
        refreshCertList()
        updateEmptyState()
    }

    // 인증서 삭제 처리
    private fun deleteCertItem(cw : KeyInfo) {
        TraceLogger.debug(">> deleteCertItem()")
        // On success the whole list is reloaded so the adapter and the empty-state view both
        // reflect the removal.
        if (certManager!!.deleteCert(cw)) {
            TraceLogger.debug("-- deleteCertItem() 인증서 삭제 성공")
            displayCertList()
        } else {
            TraceLogger.debug("-- deleteCertItem() 인증서 삭제 실패")
            showErrorMessage(certManager!!.lastError())
        }
    }

    private fun readIntentExtras() {
        // Without extras the defaults stay, no cancel result is set and subjectDNs stays null, so
        // getView skips the DN check.
        if (intent == null || intent.extras == null) return
        val extras = intent.extras!!
        requestType = extras.getInt("KEY_TYPE",   101)
        verifyType  = extras.getInt("KEY_VERIFY", 101)
        nonce       = extras.getString("nonce")

        // Set up front so closing or backing out returns RESULT_CANCELED unless a signature later
        // replaces it.
        setResult(Activity.RESULT_CANCELED, buildResultIntent())
        readSubjectDNs()
    }

    // CertManager 초기화. 설정값에서 최근 로그인 정보 로드
    private fun initCertManager() {
        // Must run after readIntentExtras, because setNonce passes the nonce read there.
        certManager = CertManager.create(this, intent)
        lastLogin = AppPrefs.getString(applicationContext, "pkiLastLogin")
        certManager?.setLastLogin(lastLogin)
        certManager?.setNonce(nonce)
    }

    // 인증서 목록 로드 및 어댑터 갱신
    private fun refreshCertList() {
        // The loaded list replaces the adapter's list, and notifyDataSetChanged makes the ListView
        // redraw it.
        certAdapter.setItems(certManager!!.loadCertItems())
        certAdapter.notifyDataSetChanged()
    }

    // 설정값에서 SubjectDN 목록 로드
    private fun readSubjectDNs() {
        val subjectDNString = AppPrefs.getString(this, "pkiSubjectDNs")
        // Reset first, so a missing or malformed preference leaves an empty list rather than null.
        subjectDNs = arrayListOf()
        if (!TextUtils.isEmpty(subjectDNString)) {
            try {
                val lists = Gson().fromJson(subjectDNString, SubjectDnListType().type) as List<SubjectDn>
                for (item in lists) {
                    TraceLogger.debug("++ readSubjectDNs() data: ${item.getDn()}")
                    subjectDNs!!.add(item.getName())
                }
            } catch (e: JsonSyntaxException) {
                // fromJson throws before any entry is added, so the list stays empty.
                TraceLogger.error("" + e.message)
            }
        }
        TraceLogger.debug("++ readSubjectDNs() SubjectDN List size: ${subjectDNs!!.size}")
    }

    private fun updateEmptyState() {
        // A count of 0 passes false, which hides the list group and shows the no-data group.
        val count = (binding.certList.adapter as CertListItemAdapter).getCertItemCount()
        showEmptyList(count > 0)
    }

    private fun showEmptyList(show: Boolean) {
        if (show) {
            binding.groupList.visibility   = View.VISIBLE
            binding.groupNoData.visibility = View.GONE
        } else {
            binding.groupList.visibility   = View.GONE
            binding.groupNoData.visibility = View.VISIBLE
        }
    }

    override fun setupViews() {
        super.setupViews()
        certAdapter = CertListItemAdapter(applicationContext, R.layout.view_cert_item, ArrayList())
        binding.certList.adapter = certAdapter
        binding.confirmButton.setOnClickListener { onClickGetCertification(it) }
        binding.closeButton.setOnClickListener   { onClickClose(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        TraceLogger.debug(">> onActivityResult() resultCode :$resultCode   requestCode : $requestCode")
        // Ends the progress started by onCertItemClick or onClickGetCertification.
        hideProgress()
        when (requestCode) {
            // Request 109 is the import started by onClickGetCertification, and only a successful
            // import reloads the list.
            109 -> if (resultCode == Activity.RESULT_OK) displayCertList()
            CertManager.REQUEST_KEYPAD -> {
                // A cancelled keypad only logs the error extra and leaves the screen as it is.
                if (resultCode == Activity.RESULT_CANCELED) {
                    intent?.let { TraceLogger.debug("++ onActivityResult() error: ${it.getStringExtra("mTK_errorMessage")}") }
                    return
                }
                certManager?.let { cm ->
                    val errCode = cm.parseSignResult(intent)
                    val errMsg  = when (errCode) {
                        -8501 -> getString(R.string.cert_error_invalid_password)
                        0 -> {
                            // The result is always 106, but the sign data is attached only when
                            // isSignSuccess() is true, otherwise the intent is null.
                            setResult(106, if (cm.isSignSuccess()) buildResultIntent().apply {
                                putExtra("signMsg",   cm.getSignMsg())
                                putExtra("vidRandom", cm.getVidRandom())
                                putExtra("subjectDN", cm.getSubjectDn())
                            } else null)
                            finishWithMessage("공동인증서를 서명이 완료되었다.")
                            return
                        }
                        else -> cm.lastError()
                    }
                    showErrorMessage(errMsg)
                }
            }
        }
    }

    fun onCertItemClick(v: View) {
        TraceLogger.debug(">> onCertItemClick() tag: ${v.tag}")
        // The tag holds the row position set in getView; a null tag or a null item is logged and
        // ignored.
        val item = v.tag?.let { certAdapter.getItem(it as Int) } ?: run {
            TraceLogger.debug("-- onCertItemClick() ${if (v.tag == null) "tag position is null" else "click item is null"}")
            return
        }
        showProgress()
        // When selectCert returns false the progress is hidden here; otherwise onActivityResult
        // hides it.
        if (!certManager!!.selectCert(this, item.cert)) {
            hideProgress()
            showErrorMessage(certManager!!.lastError())
        }
    }

    // 삭제 버튼 처리: 확인 후 인증서 삭제
    fun onCertItemDelete(v: View) {
        TraceLogger.debug(">> onCertItemDelete() tag: ${v.tag}")
        val item = v.tag?.let { certAdapter.getItem(it as Int) } ?: run {
            TraceLogger.debug("-- onCertItemDelete() ${if (v.tag == null) "tag position is null" else "click item is null"}")
            return
        }

        val cw = item.cert

        // Deletion runs only from the dialog's confirm callback, using the certificate captured at
        // click time.
        CertDialog.create(this).apply {
            setOnConfirm { deleteCertItem(cw) }
            setButtonText(getString(R.string.BtnConfirm), getString(R.string.BtnCancel))
            setMessage(getString(R.string.confirm_message_delete_cert_item), getString(R.string.confirm_message_delete_cert_item_sub))
        }
    }

    fun onClickGetCertification(v: View) {
        TraceLogger.debug(">> onClickGetCertification()")
        showProgress()
        // The progress stays visible until onActivityResult handles request 109.
        startActivityForResult(Intent(this, CertImportActivity::class.java), 109)
    }

    /**
     * The subclass keeps the generic type List<SubjectDn> available to Gson at runtime.
     */
    private class SubjectDnListType : TypeToken<List<SubjectDn>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /**
         * A restored instance finishes at once without setting binding or reading extras.
         */
        if (savedInstanceState != null) {
            TraceLogger.debug("-- onCreate() 앱 재 실행한다.")
            finishWithMessage("앱 재 실행됨")
            return
        }

        binding = DataBindingUtil.setContentView<DialogCertListBinding>(this, R.layout.layout_cert_list_activity)

        /**
         * setupViews must come before displayCertList because certAdapter is lateinit.
         */
        readIntentExtras()
        setupViews()
        initCertManager()
        displayCertList()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the manager after the base teardown; it is null if onCreate finished early.
        certManager?.release()
    }

    private inner class CertListItemAdapter(
        context: Context,
        resource: Int,
        certItems: ArrayList<CertItem>
    ) : ArrayAdapter<CertItem>(context, resource, certItems) {

        /**
         * Kept apart from ArrayAdapter's own list; getItem and getCount read this field, so
         * setItems swaps the data without add or clear.
         */
        private var items: ArrayList<CertItem>? = certItems
        override fun getItem(position: Int) = items?.get(position)
        fun getCertItemCount() = items?.size ?: 0
        fun setItems(certItems: ArrayList<CertItem>) { items = certItems }

        override fun getCount() = items?.size ?: 0

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            TraceLogger.debug(">> getView() position: $position")

            val itemBinding: ActivityCertInfoBinding
            val result: View

            // A new row stores its binding in the root tag for reuse, and bindActivity runs once
            // per inflated view.
            if (convertView == null) {
                itemBinding = DataBindingUtil.inflate<ActivityCertInfoBinding>(
                    LayoutInflater.from(context), R.layout.view_cert_item, parent, false
                )
                result = itemBinding.root
                result.tag = itemBinding
                itemBinding.bindActivity(this@CertListActivity)
            } else {
                itemBinding = convertView.tag as ActivityCertInfoBinding
                result      = convertView
            }

            getItem(position)?.let { item ->
                itemBinding.bindViewModel(item)
                // With requestType 102 every row gets the plain background and skips the usage
                // label, status text and accessibility text.
                val bgResId = if (102 == requestType) {
                    R.drawable.round_box_9
                } else {
                    subjectDNs?.let { dnList ->
                        if (dnList.contains(item.subjectDn)) {
                            TraceLogger.debug("++ getView() 이용 등록된 인증서 SubjectDN: ${item.subjectDn}")
                            if (TextUtils.isEmpty(item.usageLabel))
                                item.usageLabel = "이용중"
                            if (R.drawable.img_normal == item.iconRes)
                                item.iconRes = R.drawable.img_checked
                        }
                    }
                    // An empty usageLabel falls back to the default status text.
                    val statusText = if (TextUtils.isEmpty(item.usageLabel)) "정상" else item.usageLabel
                    item.setStatusText(statusText)
                    itemBinding.headerLayout.contentDescription = item.accessibilityText
                    TraceLogger.debug("++ getView() 접근성 안내음: ${item.accessibilityText}")
                    // The row whose subjectDn equals the last login gets the highlighted
                    // background.
                    if (item.subjectDn == lastLogin) R.drawable.round_box_on_9 else R.drawable.round_box_9
                }
                itemBinding.bulletFifth.setBackgroundResource(bgResId)
                itemBinding.bulletFourth.setBackgroundResource(item.iconRes)
                // These positions are read back by onCertItemClick and onCertItemDelete through
                // v.tag.
                itemBinding.footerLayout.tag = position
                itemBinding.bottomLayout.tag = position
            }
            return result
        }
    }
}
