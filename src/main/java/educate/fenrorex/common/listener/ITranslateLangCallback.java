/*
 * Delivers a translated string with its error code, or an error code with an id.
 */
package educate.fenrorex.common.listener;

/**
 * Description:  翻译回调
 */

public interface ITranslateLangCallback {

    void onTranslateResult(int errorCode, String dst);

    void onTranslateError(int errorCode, int id);

}
