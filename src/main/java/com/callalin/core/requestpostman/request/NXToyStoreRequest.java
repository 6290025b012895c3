package com.callalin.core.requestpostman.request;

import android.support.v4.util.ArrayMap;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.log.ToyLog;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.util.NXDateUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * {@link NXToyStoreRequest} 클래스는 Store Server에 대한 기본적인 Request 클래스로<br/>
 * Protocol이 Http이며, 데이터 포멧이 URLencoded 포멧을 따르는 데이터를 request한다.<br/>
 * <br/>
 * NXToyStoreRequest 상속하여 Store로 Request 할 수 있는 서브 클래스를 만들 수 있다.
 */
public class NXToyStoreRequest extends NXToyRequest {
    private static final String CONTENT_TYPE_HEADER_FIELD_NAME = "Content-Type";
    private static final String CONTENT_TYPE_HEADER_FIELD_VALUE = "application/x-www-form-urlencoded";
    public static final String X_TOY_TICKET_HEADER_FIELD_NAME = "X-Toy-Ticket";
    private static final String TIME_ZONE_UTC_HEADER_FIELD_NAME = "timeZone";
    private static final String CHARSET_HEADER_FIELD_VALUE = "UTF-8";

    /**
     * {@link NXToyStoreRequest} 클래스의 생성자 함수이다.
     */
    public NXToyStoreRequest() {
        // The base URL is the Store server entry. Content-Type and timeZone are set here, so every
        // store request carries them before a subclass adds anything.
        super.setHttpURLWithoutPath(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Store).getUrl());

        Map<String, String> headerArguments = new ArrayMap<>();
        headerArguments.put(CONTENT_TYPE_HEADER_FIELD_NAME, CONTENT_TYPE_HEADER_FIELD_VALUE);
        headerArguments.put(TIME_ZONE_UTC_HEADER_FIELD_NAME, NXDateUtil.getCurrentTimeZoneOffset());

        ToyLog.d("Set message header : " + headerArguments.toString());
        super.putMessageHeader(headerArguments);
    }

    /**
     * Request Method가 {@link com.callalin.core.requestpostman.constants.NXToyRequestMethod#GET}이외의 메소드에 대해
     * body 데이터를 만들어준다.
     * @param bodyArguments  {@link Map}{@literal <String, Object>} 형식으로 파라미터에 대한 정보를 알려준다.
     */
    protected void setMessageBody(Map<String, Object> bodyArguments) {
        // Nothing is set for GET or for null arguments. setMethod must therefore be called before
        // this.
        if (super.getMethod() != NXToyRequestMethod.GET && bodyArguments != null) {
            ToyLog.d("BodyArguments : " + bodyArguments.toString());

            byte[] messageBody = null;
            try {
                StringBuilder sb = new StringBuilder();
                // Each entry becomes key=value& and the trailing & is kept. For example, {a:"1",
                // b:"x y"} gives "a=1&b=x+y&". Order follows map iteration, and values must be
                // Strings because of the cast.
                for (Map.Entry<String, Object> entry : bodyArguments.entrySet()) {
                    sb.append(URLEncoder.encode(entry.getKey(), CHARSET_HEADER_FIELD_VALUE));
                    sb.append('=');
                    sb.append(URLEncoder.encode((String) entry.getValue(), CHARSET_HEADER_FIELD_VALUE));
                    sb.append('&');
                }
                messageBody = sb.toString().getBytes();
            }catch (UnsupportedEncodingException e){
            }
            super.setMessageBody(messageBody);
        }
    }
}
