/*
 * Wraps the app's HTTP endpoints for the education client. Each endpoint method packs its
 * arguments into a new HashMap under the keys that endpoint uses, then hands the map and an
 * absolute URL to the inherited request helper. It returns the Disposable that request yields, and
 * results arrive only through the RequestCallback. The class has no fields and keeps nothing
 * between calls; queryUserInfo is the one method that reads outside state, the cached login.
 * Several profile setters share the same eduUser/update URL and differ only in the fields they
 * put. queryTransactionStatus goes through requestSigned so it can use its own timeout.
 */
package educate.fenrorex.common.api;

import android.text.TextUtils;

import com.fenrorex.asmack.util.LoginCache;

import educate.fenrorex.common.bean.ClassPassBean;
import educate.fenrorex.common.bean.LearnWordBean;
import educate.fenrorex.common.httprequest.BaseHttpModel;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.dosmono.common.httprequest.RetrofitClient;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EducationApi extends BaseHttpModel {

    /**
     * Unlike the other methods, this one takes a ready map and a URL from the caller instead of
     * building them. It sends the request through a Retrofit instance obtained from RetrofitClient
     * for the given timeout, and passes params on unchanged. Within this class only
     * queryTransactionStatus uses it, forwarding its own timeout argument.
     */
    public Disposable requestSigned(String relativelyRUrlAddress, Map<String, Object> params,
                                long timeout, RequestCallback callback) {
        return request(RetrofitClient.getRetrofitWithTimeout(timeout), relativelyRUrlAddress,
                params, callback);
    }

    /**
     * Uses the request overload that takes a File next to the form map. monoid and use come from
     * the caller, while sourceapp is always the fixed integer 5.
     */
    public Disposable uploadFile(String monoid, int use, File file, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("monoid", monoid);
        params.put("use", use);
        params.put("sourceapp", 5);
        return request(params, file, callback);
    }

    public Disposable getCities(int provinceId, int tid, int level, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("tid", provinceId);
        params.put("parentid", tid);
        params.put("level", level);

        // provinceId, tid and level all go through as ints with no range checks, so any value the
        // caller passes reaches the server.
        return request("https://api.example/biz-app/citySchool/getCitys", params, callback);
    }

    public Disposable getSchools(int tid, int provinceid, int cityid, RequestCallback callback) {

        Map<String, Object> params = new HashMap<>();
        // tid is always sent as 0 here, whatever the tid argument holds.
        params.put("tid", 0);
        params.put("province_id", tid);
        params.put("city_id", provinceid);
        params.put("county_id", cityid);
        params.put("statusInfo", "1");

        return request("https://api.example/biz-app/citySchool/getSchools", params, callback);
    }

    /**
     * A null city is still put into the map, since HashMap accepts null values; what request does
     * with it is decided there.
     */
    public Disposable getWeather(String city, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("city", city);
        return request("https://api.example/biz-app/weather/getWeather", params, callback);
    }

    /**
     * Identifies the build by a fixed project name, the platform string android and the caller's
     * versionName. The method returns void, so the caller gets no Disposable for this request.
     */
    public void checkUpdate(String versionName, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("project", "EducationApp");
        params.put("versionname", versionName);
        params.put("sys", "android");
        request("https://api.example/biz-app/update/getsoftVersion", params, callback);
    }

    /**
     * Sends one chat message in a single call: the sender and receiver ids, the audio path, its
     * text and its duration. Like checkUpdate, it returns void and hands back no Disposable.
     */
    public void saveMessage(String fromMonoId, String toMonoId, String speechPath, String speechText, int duration,
                            RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("fromMonoId", fromMonoId);
        params.put("toMonoId", toMonoId);
        params.put("duration", duration);
        params.put("speechPath", speechPath);
        params.put("speechText", speechText);
        request("https://api.example/biz-app/eduChat/saveMessage", params, callback);
    }

    /**
     * -1 in subjectId means no subject, and the sub key is then left out entirely. For example,
     * subjectId 3 sends monoids, monoid and sub=3, while -1 sends only the two ids.
     */
    public Disposable collectTeacher(String monoids, String monoid, int subjectId,
                               RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("monoids", monoids);
        params.put("monoid", monoid);
        if (subjectId != -1) {
            params.put("sub", subjectId);
        }
        return request("https://api.example/biz-app/eduUser/collectionTeacher", params, callback);
    }

    /**
     * A paged query: curPage and pageSize pass through unchanged, so the page numbering base is
     * whatever the server uses. The single monoid argument goes under the plural key monoids.
     */
    public Disposable getTeachers(String monoid, int curPage, int pageSize,
                                        String speech, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("monoids", monoid);
        params.put("curPage", curPage);
        params.put("pageSize", pageSize);
        params.put("speech", speech);
        return request("https://api.example/biz-app/eduTeacher/getTeachers", params, callback);
    }

    /**
     * The viewer goes under monoid and the teacher under monoids. handleBindRequest and
     * queryUserInfo use the same two-key pattern.
     */
    public Disposable getTeacherDetail(String monoid, String teacherId, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("monoid", monoid);
        params.put("monoids", teacherId);
        return request("https://api.example/biz-app/eduTeacher/getTeacherDetail", params, callback);
    }

    /**
     * The three ratings are always sent as ints. Only the free-text impression is optional.
     */
    public Disposable appraiseTeacher(String fromMonoid, String toMonoid, int responseSpeed,
                                            int pronunciationLevel, int teachingMethods,
                                            String impressionDetail, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("fromMonoId", fromMonoid);
        params.put("toMonoId", toMonoid);
        params.put("pronunciation", pronunciationLevel);
        params.put("responseSpeed", responseSpeed);
        params.put("teachingMethod", teachingMethods);
        // TextUtils.isEmpty is true for both null and "", so either one leaves the
        // impressionAppaisement key out of the request.
        if (!TextUtils.isEmpty(impressionDetail)) {
            params.put("impressionAppaisement", impressionDetail);
        }
        return request("https://api.example/biz-app/eduTeacher/appraiseTeacher", params, callback);
    }

    public Disposable queryTeacherStatus(String monoid, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("monoid", monoid);
        return request("https://api.example/biz-app/eduTeacher/queryTeacherStatus", params, callback);
    }

    /**
     * operating goes through unchanged, and bizGroup is always the String "5".
     */
    public Disposable sendVerificationCode(String username, int operating, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", username);
        params.put("operating", operating);
        params.put("bizGroup", "5");
        return request("https://api.example/biz-app/user/sendCode", params, callback);
    }

    /**
     * Exactly one credential is sent: when byVerifyCode is true only verificationCode, otherwise
     * only password, so the unused argument may be null. For example, fastLogin(true, u, "1234",
     * null, cb) sends username and verificationCode=1234.
     */
    public Disposable fastLogin(boolean byVerifyCode, String username, String verifyCode, String password,
                          RequestCallback callback) {

        Map<String, Object> params = new HashMap<>();
        params.put("username", username);
        if (byVerifyCode) {
            params.put("verificationCode", verifyCode);
        } else {
            params.put("password", password);
        }

        return request("https://api.example/biz-app/eduUser/fastLogin", params, callback);
    }

    /**
     * All three values are always put, with no optional keys, so null arguments are sent as null
     * map values.
     */
    public Disposable register(String username, String verifyCode, String password,
                         RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", username);
        params.put("verificationCode", verifyCode);
        params.put("password", password);
        return request("https://api.example/biz-app/eduUser/register", params, callback);
    }

    public Disposable getProtocol(int statusInfo, String language, int loc,
                                        RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("statusInfo", statusInfo);
        params.put("loc", loc);
        params.put("language", language);
        return request("https://api.example/biz-app/help/getProtocol", params, callback);
    }

    /**
     * One of several profile setters that post to the same eduUser/update URL. Each sends monoid
     * plus only its own field or fields.
     */
    public Disposable updateNickname(String monoid, String nickname, RequestCallback callback) {

        Map<String, Object> params = new HashMap<>();
        params.put("monoid", monoid);
        params.put("nickname", nickname);
        return request("https://api.example/biz-app/eduUser/update", params, callback);
    }

    public Disposable updateSex(String monoid, int sex, RequestCallback callback) {

        Map<String, Object> params = new HashMap<>();
        params.put("monoid", monoid);
        params.put("sex", sex);
        return request("https://api.example/biz-app/eduUser/update", params, callback);
    }

    /**
     * Takes no user id; the only parameter is statusInfo, always the Integer 1.
     */
    public Disposable queryGrade(RequestCallback callback){

        Map<String, Object> params = new HashMap<>();
        params.put("statusInfo", 1);
        return request("https://api.example/biz-app/educationGrade/query", params, callback);
    }

    /**
     * The grade values are Strings and go through unchanged in one update, so all three keys are
     * always present.
     */
    public Disposable updateGradeInfo(String monoid, String gradeTid, String gradeName, String IsGrade, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("monoid", monoid);
        params.put("gradeInfo", gradeTid);
        params.put("gradeId", gradeName);
        params.put("gradeInSchool", IsGrade);
        return request("https://api.example/biz-app/eduUser/update", params, callback);
    }

    /**
     * Same shape as queryGrade: no user id, and statusInfo is fixed at 1.
     */
    public Disposable queryBeginLearnTime(RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("statusInfo", 1);
        return request("https://api.example/biz-app/educationGrade/queryBeginLearnTime", params, callback);
    }

    public Disposable updateLearnTime(String monoid, String beginLearnTimeTid, String beginLearnTimeName, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("monoid", monoid);
        params.put("learnTime", beginLearnTimeTid);
        params.put("learnTimeTid", beginLearnTimeName);
        return request("https://api.example/biz-app/eduUser/update", params, callback);
    }

    public Disposable updateAvatar(String monoid, String url, RequestCallback callback) {

        Map<String, Object> params = new HashMap<>();
        params.put("monoid", monoid);
        params.put("avatar", url);
        return request("https://api.example/biz-app/eduUser/update", params, callback);
    }

    /**
     * localDate is an already formatted String. No parsing or formatting happens here, so the
     * caller must supply the form the server expects.
     */
    public Disposable updateBirthdate(String monoid, String localDate, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("monoid", monoid);
        params.put("birthdate", localDate);
        return request("https://api.example/biz-app/eduUser/update", params, callback);
    }

    /**
     * The address text and its id go together as adr and adrId in one update.
     */
    public Disposable updateAddress(String monoid, String address, String addressId, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("monoid", monoid);
        params.put("adr", address);
        params.put("adrId", addressId);
        return request("https://api.example/biz-app/eduUser/update", params, callback);
    }

    public Disposable updateSchool(String monoid, String school, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("monoid", monoid);
        params.put("school", school);
        return request("https://api.example/biz-app/eduUser/update", params, callback);
    }

    public Disposable updateIntro(String monoid, String intro, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("monoid", monoid);
        params.put("intro", intro);
        return request("https://api.example/biz-app/eduUser/update", params, callback);
    }

    /**
     * Serves two flows in one call. newPwd is always sent as password; validateCode is added only
     * when verificationCode is non-null, and oldPassword only when oldPwd is non-null. Passing
     * both as null sends just username and password. An empty string is not null, so it is still
     * sent.
     */
    public Disposable modifyPassword(String username, String oldPwd, String verificationCode, String newPwd,
                               RequestCallback callback) {

        Map<String, Object> params = new HashMap<>();
        params.put("username", username);
        params.put("password", newPwd);
        if (verificationCode != null) {
            params.put("validateCode", verificationCode);
        }
        if (oldPwd != null) {
            params.put("oldPassword", oldPwd);
        }
        return request("https://api.example/biz-app/eduUser/educationModifyUserPassword", params, callback);
    }

    /**
     * Both values are always sent; the outcome is reported only through the callback.
     */
    public Disposable verifyPassword(String username, String password, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        return request("https://api.example/biz-app/eduUser/verifyUserPassword", params, callback);
    }

    /**
     * oldMobile goes as oldUsername and newMobile as username, so the username key holds the
     * number being switched to.
     */
    public Disposable changeMobilePhone(String oldMobile, String newMobile, String validateCode, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("oldUsername", oldMobile);
        params.put("username", newMobile);
        params.put("validateCode", validateCode);
        return request("https://api.example/biz-app/eduUser/changeMobilePhone", params, callback);
    }

    /**
     * approved is an int sent unchanged as supervise. The parent id goes as monoid and the student
     * id as monoids.
     */
    public Disposable handleBindRequest(String parentId, String studentId, int approved, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("monoid", parentId);
        params.put("monoids", studentId);
        params.put("supervise", approved);
        return request("https://api.example/biz-app/eduUser/handleBindRequest", params, callback);
    }

    public Disposable queryMonthlyPackageSetting(String monoid, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("monoid", monoid);
        return request("https://api.example/biz-app/eduUser/queryMonthlyPackageSetting", params, callback);
    }

    /**
     * The only method here with a per-call timeout, which it passes to requestSigned. The user id
     * goes under monoId, with a capital I, and the order number under order_no.
     */
    public Disposable queryTransactionStatus(long timeout, String userid, String orderNo, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("monoId", userid);
        params.put("order_no", orderNo);
        return requestSigned("https://api.example/biz-app/eduTransaction/getTransactionStatusByOrderNo", params, timeout, callback);
    }

    public Disposable queryTransactionList(String monoid, String paymentTime, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("userid", monoid);
        params.put("state", paymentTime);
        return request("https://api.example/biz-app/eduTransaction/getTransactionList", params, callback);
    }

    /**
     * Besides the monoid to look up, this sends the cached login's monoid as monoids. It reads
     * LoginCache.getLogin() at call time, so the value follows whoever is logged in when the call
     * is made.
     */
    public Disposable queryUserInfo(String monoid, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("monoid", monoid);
        params.put("monoids", LoginCache.getLogin().monoid);
        return request("https://api.example/biz-app/eduUser/queryUserInfo", params, callback);
    }

    /**
     * This method and the class and word methods after it take monoid as a long, which is boxed
     * into the map as a Long rather than sent as a String.
     */
    public Disposable matchLearningWord(long monoid, String wordId, int classLanguage, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("monoid", monoid);
        params.put("wordId", wordId);
        params.put("classLanguage", classLanguage);
        return request("https://api.example/biz-app/educationclass/matchLearningWord", params, callback);
    }

    /**
     * Puts the words list reference itself into the map, so its encoding is left to request and
     * later changes to the list before sending would be seen. classtId goes under picture and
     * curPage under from.
     */
    public Disposable queryLearningWordProcess(long monoid, String classtId, int curPage,
                                         int classLanguage,
                                         List<LearnWordBean> words, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("monoid", monoid);
        params.put("picture", classtId);
        params.put("from", curPage);
        params.put("classLanguage", classLanguage);
        params.put("words", words);
        return request("https://api.example/biz-app/educationclass/queryLearningWordProcess", params, callback);
    }

    public Disposable learnRecordReport(long monoid, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("monoid", monoid);
        return request("https://api.example/biz-app/educationclass/learnRecordReport", params, callback);
    }

    public Disposable querySettingClass(long monoid, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("monoid", monoid);
        return request("https://api.example/biz-app/educationclass/querySettingClass", params, callback);
    }

    /**
     * classLanguage is an int passed through unchanged; no check ties it to the values
     * querySettingClass returns.
     */
    public Disposable settingClassLanguage(long monoid, int classLanguage, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("monoid", monoid);
        params.put("classLanguage", classLanguage);
        return request("https://api.example/biz-app/educationclass/settingClassLanguage", params, callback);
    }

    public Disposable queryClassType(long monoid, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("monoid", monoid);
        return request("https://api.example/biz-app/educationclass/queryClassType", params, callback);
    }

    /**
     * The mode argument is sent under the key classType.
     */
    public Disposable settingClassType(long monoid, int mode, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("monoid", monoid);
        params.put("classType", mode);
        return request("https://api.example/biz-app/educationclass/settingClassType", params, callback);
    }

    public Disposable queryEntranceTest(long monoid, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("monoid", monoid);
        return request("https://api.example/biz-app/educationclass/queryEntranceTest", params, callback);
    }

    /**
     * sidType -1 leaves sidtype out, the same sentinel that collectTeacher uses for subjectId.
     */
    public Disposable queryClassLearnProcess(long monoid, String classtId, int sidType,
                                       RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("monoid", monoid);
        params.put("classtid", classtId);
        if (sidType != -1){
            params.put("sidtype", sidType);
        }
        return request("https://api.example/biz-app/educationclass/queryClassLearnProcess", params, callback);
    }

    /**
     * Sends only the user and the class id under classtid; any error comes back through the
     * callback.
     */
    public Disposable settingStartClass(long monoid, String classtId, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("monoid", monoid);
        params.put("classtid", classtId);
        return request("https://api.example/biz-app/educationclass/settingStartClass", params, callback);
    }

    /**
     * upDown and pageSize are sent as given; nothing here checks the direction value or the page
     * size.
     */
    public Disposable queryCurrentClass(long monoid, String classtId, int upDown, int pageSize, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("monoid", monoid);
        params.put("classtid", classtId);
        params.put("upDown", upDown);
        params.put("pageSize", pageSize);
        return request("https://api.example/biz-app/educationclass/queryCurrentClass", params, callback);
    }

    /**
     * A paged query with the same curPage and pageSize pair as getTeachers and queryVolume.
     */
    public Disposable queryMyClass(long monoid, int curPage, int pageSize, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("monoid", monoid);
        params.put("curPage", curPage);
        params.put("pageSize", pageSize);
        return request("https://api.example/biz-app/educationclass/queryMyClass", params, callback);
    }

    /**
     * sourceId is added only when classtId is non-null. completeList is always put, even when
     * null, because HashMap accepts null values.
     */
    public Disposable settingSpecialCompletion(long monoid, int from, String classtId,
                                         List<ClassPassBean> completeList, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("monoid", monoid);
        params.put("from", from);

        if (classtId != null){
            params.put("sourceId", classtId);
        }
        params.put("completeList", completeList);
        return request("https://api.example/biz-app/educationclass/settingSpecialCompletion", params, callback);
    }

    public Disposable queryClassSummary(long monoid, String classtId, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("monoid", monoid);
        params.put("classtid", classtId);
        return request("https://api.example/biz-app/educationclass/queryClassSummary", params, callback);
    }

    public Disposable queryVolume(long monoid, int curPage, int pageSize, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("monoid", monoid);
        params.put("curPage", curPage);
        params.put("pageSize", pageSize);
        return request("https://api.example/biz-app/educationclass/queryVolume", params, callback);
    }

    /**
     * tid here is the String id of the chosen volume, sent unchanged.
     */
    public Disposable settingVolume(long monoid, String tid, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("monoid", monoid);
        params.put("tid", tid);
        return request("https://api.example/biz-app/educationclass/settingVolume", params, callback);
    }

    public Disposable queryTodayCourseDetails(long monoid, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("monoid", monoid);
        return request("https://api.example/biz-app/educationclass/queryTodayCourseDetails", params, callback);
    }

    /**
     * punchType goes as wrongSign. startTime and endTime are Strings passed through without
     * checking their format or that start comes before end.
     */
    public Disposable queryWorkBook(long monoid, int punchType, String startTime, String endTime, int curPage, int pageSize, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("monoid", monoid);
        params.put("wrongSign", punchType);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("curPage", curPage);
        params.put("pageSize", pageSize);
        return request("https://api.example/biz-app/educationclass/queryWorkBook", params, callback);
    }

    /**
     * The only query in this group keyed by tid alone, without monoid.
     */
    public Disposable queryWordProcess(String workId, RequestCallback callback) {

        Map<String, Object> params = new HashMap<>();
        params.put("tid", workId);
        return request("https://api.example/biz-app/educationclass/queryWordProcess", params, callback);
    }

    /**
     * wordId is sent as given; the monoid selects whose word list it is removed from.
     */
    public Disposable removeWrongWord(long monoid, String wordId, RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("monoid", monoid);
        params.put("wordId", wordId);
        return request("https://api.example/biz-app/educationclass/removeWrongWord", params, callback);
    }
}
