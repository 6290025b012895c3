package kr.co.callalin.npaccount.listener;

/**
 * 권한 요청의 결과: 요청한 권한과 각각의 결과(PackageManager.PERMISSION_GRANTED/DENIED).
 */
public interface NPRuntimePermissionListener {
    void onResult(int requestCode, String[] permissions, int[] grantResults);
}
