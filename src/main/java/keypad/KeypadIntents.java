package keypad;

import android.content.Context;
import android.content.Intent;

import com.quarira.transkey.option.ITransKeyOption;

import kr.or.fendabex.smart.libraries.mTransKey.mTransKey;

/**
 * Builds the intent of the app's secure keypad (mTransKey) with the keypad options
 * (ITransKeyOption extras).
 */
public class KeypadIntents {

    /**
     * @param context           the calling activity
     * @param keypadType        mTK_keypadType (4 number, 5 qwerty ...)
     * @param inputType         mTK_inputType (how the input is shown: 2 password)
     * @param label             mTK_label
     * @param hint              mTK_setHint
     * @param maxLength         mTK_maxLength
     * @param maxLengthMessage  mTK_maxLengthMessage
     * @param minLength         mTK_minLength
     * @param minLengthMessage  mTK_minLengthMessage
     * @param keypadMargin      mTK_SetKeypadMargin (dp)
     * @param reduceRate        mTK_SetEditCharReduceRate (%)
     * @param useAtmMode        mTK_Use_ATM_Mode
     * @param secureKey         mTK_secureKey: the key the keypad encrypts under (server crypt type);
     *                          null lets the keypad make its own key (local crypt type)
     */
    public static Intent createIntent(Context context, int keypadType, int inputType, String label, String hint,
            int maxLength, String maxLengthMessage, int minLength, String minLengthMessage,
            int keypadMargin, int reduceRate, boolean useAtmMode, byte[] secureKey) {
        // An explicit intent to the mTransKey screen inside this app.
        Intent intent = new Intent(context, mTransKey.class);
        // Every option goes as an extra keyed by an ITransKeyOption constant, the names the keypad
        // reads.
        intent.putExtra(ITransKeyOption.mTK_PARAM_KEYPAD_TYPE, keypadType);
        intent.putExtra(ITransKeyOption.mTK_PARAM_INPUT_TYPE, inputType);
        intent.putExtra(ITransKeyOption.mTK_PARAM_NAME_LABEL, label);
        intent.putExtra(ITransKeyOption.mTK_PARAM_SET_HINT, hint);
        intent.putExtra(ITransKeyOption.mTK_PARAM_INPUT_MAXLENGTH, maxLength);
        intent.putExtra(ITransKeyOption.mTK_PARAM_MAX_LENGTH_MESSAGE, maxLengthMessage);
        intent.putExtra(ITransKeyOption.mTK_PARAM_INPUT_MINLENGTH, minLength);
        intent.putExtra(ITransKeyOption.mTK_PARAM_MIN_LENGTH_MESSAGE, minLengthMessage);
        intent.putExtra(ITransKeyOption.mTK_PARAM_KEYPAD_MARGIN, keypadMargin);
        intent.putExtra(ITransKeyOption.mTK_PARAM_EDIT_CHAR_REDUCE_RATE, reduceRate);
        // This is a boolean extra, unlike the int and String options above.
        intent.putExtra(ITransKeyOption.mTK_PARAM_USE_ATM_MODE, useAtmMode);
        // SEED is set for both crypt types.
        intent.putExtra(ITransKeyOption.mTK_PARAM_CRYPT_ALGORITHM, "SEED");
        // The key decides the crypt type. With a key, the server type carries it along. Without
        // one, the local type is set and no key extra is added.
        if (secureKey != null) {
            intent.putExtra(ITransKeyOption.mTK_PARAM_CRYPT_TYPE, ITransKeyOption.mTK_TYPE_CRYPT_SERVER);
            intent.putExtra(ITransKeyOption.mTK_PARAM_SECURE_KEY, secureKey);
        } else {
            intent.putExtra(ITransKeyOption.mTK_PARAM_CRYPT_TYPE, ITransKeyOption.mTK_TYPE_CRYPT_LOCAL);
        }
        return intent;
    }
}
