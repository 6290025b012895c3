package com.callalin.core.requestpostman.request;

import com.callalin.core.log.ToyLog;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * {@link NXToyRequest}는 Http 통신의 기본적인 모델을 구성하는 클래스다. <br/>
 * Request Specification에 따라 통신에 필요한 모델을 정의해야 한다. <br/>
 * Url주소, 어떤 RequestMethod를 사용하는지, header와 body부분에 put되어야 하는 Data 들과<br/>
 * 응답 결과가 어떤 객체로 변환되어야 하는지에 대한 정보등을 정의하는 클래스다.<br/>
 */

public class NXToyRequest {
    /**
     * 메시지 헤더에 사용되는 key/value를 설정한다.
     */
    private Map<String, String> messageHeader;

    /**
     * 통신 대상의 URL을 담고 있다.
     */
    private String httpURL;

    /**
     * {@link NXToyRequestMethod#GET}이외 메소드에서 사용되는 바디 부분이다.
     */
    private byte[] messageBody;

    /**
     * Request의 대상 URL과 맞는 메소드를 사용한다.
     * {@see {@link NXToyRequestMethod}}
     */
    private NXToyRequestMethod method;

    /**
     * 전송된 RequestBody의 데이터를 응답받았을때 파싱되어야 하는 {@link NXToyResult}이다.
     */
    private Class<? extends NXToyResult> resultClass;

    /**
     * {@link NXToyRequest} 클래스의 생성자 함수이다.
     */
    public NXToyRequest() {
        // A new request has an empty header map, the GET method, and a null body and URL until
        // they are set.
        this.messageHeader = new HashMap<String, String>();
        this.method = NXToyRequestMethod.GET;
    }

    /**
     * Http URL에 Path를 추가하다.
     *
     * @param httpPath Http URL에 추가할 Path를 입력한다.
     */
    public void addPathToHttpURL(String httpPath) {
        // setHttpURLWithoutPath must run first. The path is appended as given with no separator
        // added, and each call appends again.
        this.httpURL += httpPath;
        ToyLog.d("Request Http URL : " + this.httpURL);
    }

    /**
     * Http URL 값을 얻어낸다.
     *
     * @return Http URL (String)
     */
    public String getHttpURL() {
        return httpURL;
    }

    /**
     * Request Message Body 값을 얻어낸다.
     *
     * @return {@link NXToyRequest#messageBody}
     */
    public byte[] getMessageBody() {
        return messageBody;
    }

    /**
     * Request Message Header를 얻어낸다.
     *
     * @return {@link NXToyRequest#messageHeader}
     */
    public Map<String, String> getMessageHeader() {
        // The live map is returned, not a copy, so changes made by the caller change this
        // request's headers.
        return messageHeader;
    }

    /**
     * Request Method를 얻어낸다.
     *
     * @return {@link NXToyRequest#method}
     */
    public NXToyRequestMethod getMethod() {
        return method;
    }

    /**
     * Request를 받아서 응답받은 데이터를 파싱할 result 객체 class를 반환한다.
     *
     * @return 파싱될 result 클래스가 반환된다.
     */
    public Class<? extends NXToyResult> getResultClass() {
        return this.resultClass;
    }

    /**
     * Http Header를 추가한다.
     * ({@link Map}{@literal <String, String>} 형식으로 추가한다.)<br/>
     *
     * @param headerArguments {@link Map}{@literal <String, String>} 객체 (Parameter Map)
     */
    public void putMessageHeader(Map<String, String> headerArguments) {
        // A null or empty map changes nothing. Otherwise entries are merged: same keys are
        // overwritten and other keys are kept.
        if (headerArguments != null && headerArguments.size() != 0) {

            ToyLog.d("Message Header : " + headerArguments.toString());
            Set<String> keySet = headerArguments.keySet();
            for (String key : keySet) {
                this.messageHeader.put(key, headerArguments.get(key));
            }
        }
    }

    /**
     * 해당 클래스에 설정된 Http URL값을 변경한다.
     *
     * @param httpURL 설정할 Http URL 값
     */
    public void setHttpURLWithoutPath(String httpURL) {
        // This replaces the whole URL, so any paths appended earlier are dropped.
        this.httpURL = httpURL;
    }

    public void setMessageBody(byte[] messageBody) {
        // The array is stored as given, without copying.
        this.messageBody = messageBody;
    }

    /**
     * 해당 클래스에 설정된 Http Method 값을 변경한다.
     *
     * @param method 설정할 Http Method {@see {@link NXToyRequestMethod}}
     */
    public void setMethod(NXToyRequestMethod method) {
        ToyLog.d("Set Request Method : " + method);
        this.method = method;
    }

    /**
     * 데이터를 응답받았을때 파싱될 result 클래스를 설정한다.<br/>
     * 만약 일반 request객체에서 특정 응답 데이터로 파싱하고 싶다면 이 클래스를 설정해야 한다.
     */
    public void setResultClass(Class<? extends NXToyResult> resultClass) {
        ToyLog.d("Target result class : " + resultClass);
        this.resultClass = resultClass;
    }
}
