/*
 * Runs a two-step certificate import behind a confirm screen, with worker threads talking to the
 * import client and a main-looper handler turning their result codes into screen updates and
 * alerts. Step one starts from onCreate and shows the returned approval number in three groups of
 * four. Step two starts after the user confirms and storage permission is granted: the handler
 * receives message 100 one second later and launches it, and it saves the returned keys into the
 * certificate store. initImporter must run before either step, since both dereference certImporter
 * with !!, and the paused and importInProgress flags decide whether onResume cancels the import.
 */
package kr.or.fendabex.smart.ui.cert

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import androidx.databinding.DataBindingUtil
import bd.DialogCertInfoBinding
import com.dalleria.keystore.CertStore
import com.dalleria.keystore.IcrClient
import com.dalleria.keystore.SdkDefaults
import java.io.IOException
import kr.or.fendabex.smart.R
import kr.or.fendabex.smart.ui.root.RootActivity
import yc.AppUrls
import app.util.PermissionHelper
import app.util.TraceLogger

class CertImportActivity: RootActivity() {
    /**
     * Assigned in onCreate; the handler and initViews use it with !!, so it must be set before
     * either runs.
     */
    private var binding: DialogCertInfoBinding? = null

    private var raonSession: CertStore? = null
    /**
     * Stays null if AppUrls.icrUrl() returns null, and then both steps throw NullPointerException
     * on their worker thread.
     */
    private var certImporter: IcrClient? = null

    /**
     * Set in onPause and never cleared here, so after the first pause only isFinishing and
     * importInProgress decide onResume's cancel.
     */
    private var paused = false
    /**
     * True from the confirm tap until message 100 arrives or the permission-denied notice is
     * closed.
     */
    private var importInProgress = false

    /**
     * msg.what codes: 1 approval number, 2 saved, 3 and 4 step errors, 5 save IOException, 6
     * step-one refusal, 8 export not yet done, 100 start step two. A non-String obj throws
     * ClassCastException.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            var message = if (msg.obj != null) msg.obj as String else ""
            when (msg.what) {
                1 -> {
                    // The number needs at least 12 characters or substring throws; for example
                    // "123456789012" shows 1234, 5678 and 9012.
                    binding!!.certNumber1.text = message.substring(0, 4)
                    binding!!.certNumber1.contentDescription = "인증번호 첫번째 자리 ${binding!!.certNumber1.text}"
                    binding!!.certNumber2.text = message.substring(4, 8)
                    binding!!.certNumber2.contentDescription = "인증번호 두번째 자리 ${binding!!.certNumber2.text}"
                    binding!!.certNumber3.text = message.substring(8, 12)
                    binding!!.certNumber3.contentDescription = "인증번호 세번째 자리 ${binding!!.certNumber3.text}"

                    message = "승인번호 생성이 성공하였습니다."
                    showAlert(message)
                }

                2 -> {
                    val listener = View.OnClickListener {
                        setResult(Activity.RESULT_OK)
                        showToast("인증서 가져오기 성공후 액티비티 종료")
                    }
                    showDialog("인증서 가져오기가 성공하였습니다.", "닫기", listener)
                }

                3, 4 -> {
                    showAlert(message)
                }

                5 -> {
                    message = "인증서 저장에 문제가 생겼습니다."
                    showAlert(message)
                }

                6 -> {
                    showAlert(message)
                    // 1단계 인증서 요청 거부때는 1단계 인증서 요청만 다시 수행한다.
                    startImport1Thread()
                }

                8 -> {
                    message = "예시기관 홈페이지를 통해 인증서 내보내기 과정을 먼저 수행해 주세요."
                    showAlert(message)
                }

                100 -> {
                    // Cleared before step two starts, so a pause and resume during step two
                    // reaches the cancel branch in onResume.
                    importInProgress = false
                    startImport2Thread()
                }
            }
        }
    }

    private fun startImport1Thread() =
        Thread { runImport1() }.start()

    private fun runImport1() {
        // A blocking call on the worker thread; its map carries CODE and MESSAGE.
        val resultMap = certImporter!!.requestCertificate()

        val errorCode = resultMap["CODE"] as String?
        val errorMessage = resultMap["MESSAGE"] as String?
        if (errorCode != null) {
            // Only PT118, SC200 and NT300 return early; any other code, or a null one, falls
            // through to message 3.
            when (errorCode) {
                // 1단계 인증서 요청 거부
                "PT118" -> {
                    var message = handler.obtainMessage(6)
                    message.obj = errorMessage + " [" + errorCode + "]"
                    handler.sendMessage(message)
                    return
                }

                // 1단계 인증서 요청 성공
                "SC200" -> {
                    val message = handler.obtainMessage(1)
                    message.obj = certImporter!!.getRandomNumber()
                    handler.sendMessage(message)
                    return
                }

                // 1단계 인증서 요청 네트워크 실패
                "NT300" -> {
                    val message = handler.obtainMessage(3)
                    message.obj = "네트워크 접속이 실패 하였습니다."
                    handler.sendMessage(message)
                    return
                }
            }
        }

        // 1단계 인증서 요청 실패
        val message = handler.obtainMessage(3)
        // Null values appear as the text "null", for example "null [null]".
        message.obj = "$errorMessage [${errorCode}]"
        handler.sendMessage(message)
    }

    private fun startImport2Thread() =
        Thread {
            val resultMap = certImporter!!.requestKmCertificate()

            val errorCode = resultMap["CODE"] as String?
            val errorMessage = resultMap["MESSAGE"] as String?
            raonSession!!.setStorageFlags(4)

            val message: Message
            // 2단계 인증서 요청 네트워크 실패
            message = if (errorCode == "NT300") {
                val message = handler.obtainMessage(4)
                message.obj = "네트워크 접속이 실패 하였습니다. [${errorCode}]"
                message

            } else if (errorCode == "SC201" || errorCode == "SC203") {
                // 2단계 발급 성공
                try {
                    if (errorCode == "SC201") {
                        raonSession!!.saveCertKeyPair(
                            certImporter!!.getCert(),
                            certImporter!!.getKey()
                        )
                    } else {
                        raonSession!!.saveCertAndEnvelope(
                            certImporter!!.getCert(),
                            certImporter!!.getKey(),
                            certImporter!!.getKmCert(),
                            certImporter!!.getKmKey()
                        )
                    }
                    // Message 2 carries no obj, so the handler's text is empty, and case 2 does
                    // not read it.
                    handler.obtainMessage(2)
                } catch (e1: IOException) {
                    // Only IOException from the save maps to message 5; other exceptions are not
                    // caught here.
                    handler.obtainMessage(5)
                }
            } else {
                if (errorCode == "PT115") {
                    val message = handler.obtainMessage(8)
                    message.obj = "$errorMessage [$errorCode]"
                    message

                } else {
                    // 2단계 인증서 요청 실패
                    val message = handler.obtainMessage(4)
                    message.obj = "$errorMessage [$errorCode]"
                    message
                }
            }

            handler.sendMessage(message)

        }.start()

    private fun initImporter() {
        val host: String? = AppUrls.icrUrl()
        val port = AppUrls.icrPort()

        raonSession = CertStore.getInstance(this)

        SdkDefaults.activeMode = SdkDefaults.lastError

        // 인증서 가져오기 객체 초기화
        host?.run {
            // The client is created only when a host is present; the port is passed as returned.
            certImporter = IcrClient(host, port)
        }
    }

    private fun startCertImport() {
        // The importer is set up first because runImport1 dereferences certImporter.
        initImporter()
        startImport1Thread()
    }

    override fun initViews() {
        super.initViews()

        binding!!.apply {
            confirmButton.setOnClickListener { onClickImportCert(it) }
            closeButton.setOnClickListener { onClickClose(it) }
        }
    }

    /**
     * 1) 저장 권한 허용 → 1초 딜레이 후 startImport2Thread() 호출
     * 2) 저장 권한 거부 → 안내 다이얼로그 표시
     */
    fun onClickImportCert(view: View) {
        TraceLogger.debug(">> onClickImportCert()")
        // Set before the permission request so that the pause caused by the system prompt does not
        // trigger the cancel in onResume.
        importInProgress = true

        PermissionHelper.requestStorage(this) { granted ->
            TraceLogger.debug(">> checkStoragePermission() has: $granted")
            if (granted) {
                // Step two starts one second later, through message 100 on the main-looper
                // handler.
                handler.sendMessageDelayed(handler.obtainMessage(100), 1000)
            } else {
                val message = getString(R.string.need_storage_permission)
                showNoticeDialog(message, false) {
                    importInProgress = false
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored instance returns before binding, so views are not set up and no import
        // starts.
        if (savedInstanceState != null) {
            TraceLogger.debug("-- onCreate() 앱 재 실행한다.")
            showToast("앱 재 실행됨")
            return
        }
        binding = DataBindingUtil.setContentView<DialogCertInfoBinding>(this, R.layout.layout_cert_import_activity)

        initViews()

        startCertImport()
    }

    override fun onPause() {
        super.onPause()

        paused = true
    }

    override fun onResume() {
        super.onResume()
        TraceLogger.debug(">> onResume()")

        // 일시정지 후 복귀 시 가져오기 진행 중이 아니면 중단 처리
        if (paused && !isFinishing && !importInProgress) {
            certImporter?.close()
            showAlert("인증서 가져오기가 중단되었습니다.")
            showToast("인증서 가져오기 취소")
        }
    }


}
