package com.selvetra.ks;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.Nullable;

import com.signkorea.securedata.ProtectedData;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;
import java.util.List;

public class KSCertificateManager implements KSCertificateDirectory
{
    public static String InnerNativeLibraryPath = null;

    public static int libInitialize(Context context)
    {
        // Expects the core library at the fixed name under dataDir/lib. -3703 means missing and
        // -3700 means loaded from the app folder.
        String libPath = context.getApplicationInfo().dataDir + "/lib/libKeySharp_Android_Core.so";
        // Set before the existence check, so the path is recorded even when -3703 is returned.
        InnerNativeLibraryPath = libPath;
        File libFile = new File(libPath);

        if(!libFile.exists())
        {
            return KSException.FAIL_NOT_EXIST_LIBRARY;//경로에 라이브러리가 존재하지 않습니다.
        }
        else
        {
            // KSNative.getInstance() loads the library on first use, so InnerNativeLibraryPath
            // must be set before this call for the chosen path to take effect.
            KSNative.getInstance(); // 이 과정에서 라이브러리를 load 합니다.

            return KSException.APP_NATIVE_INIT_SUCC;
        }
    }

    public static int libInitialize()
    {
        // null makes KSNative fall back to its default loading; -3701 marks that mode.
        InnerNativeLibraryPath = null;

        KSNative.getInstance();

        return KSException.SYSTEM_NATIVE_INIT_SUCC;
    }

    public static int libInitialize(String libPath)
    {
        String libraryPath = libPath+"/libKeySharp_Android_Core.so";
        File libFile = new File(libraryPath);

        if(!libFile.exists())
        {
            return KSException.FAIL_NOT_EXIST_LIBRARY;//경로에 라이브러리가 존재하지 않습니다.
        }
        else
        {
            // Set only after the file is found, unlike the Context overload. A missing library
            // leaves the previous value in place.
            InnerNativeLibraryPath = libraryPath;
            KSNative.getInstance(); // 이 과정에서 라이브러리를 load 합니다.

            return KSException.PATH_NATIVE_INIT_SUCC;
        }
    }

    /**
     * KSCertificate가 가리키고 있는 인증서를 삭제합니다.
     *
     * @param cert 대상 KSCertificate
     * @return 작업결과 Code. 오류가 발생하면 음수값이 반환됩니다.
     *  - 0: 성공
     *  - -3007: signCert.der 파일 삭제 실패
     *  - -3008: signPri.key 파일 또는 인증서 폴더 삭제 실패
     */
    public static int deleteCert(KSCertificate cert)
    {
        String path = cert.getPath();

        // The GPKI layout keeps files outside a per-user folder, so only the two files are deleted
        // and the folder is left in place. The cert file is removed first; if it fails, the key is
        // not touched.
        if (path.contains("GPKI"))
        {
            String certFilePath = KSUtil.makeSignCertFilePath(cert.getCertPath());
            String keyFilePath = KSUtil.makeKeyFilePath(cert.getKeyPath());

            if (!new File(certFilePath).delete())
                return KSException.FAIL_CERT_DELETE;
            if (!new File(keyFilePath).delete())
                return KSException.FAIL_KEY_DELETE;
        }
        else
        {
            String certFilePath = cert.getCertPath();
            String keyFilePath = cert.getKeyPath();

            File certFile = new File(certFilePath);
            File keyFile = new File(keyFilePath);
            File userDir = new File(cert.getDirPath());

            // A directory where a file is expected means the paths point at a folder, so deletion
            // goes through the path-based overload using the certificate's base path.
            if (certFile.isDirectory() || keyFile.isDirectory())
            {
                return deleteCert(path);
            }
            else if (!deleteFolder(userDir) || !userDir.delete())
                return KSException.FAIL_KEY_DELETE;
        }

        return 0;
    }

    /**
     *
     * @param target 지워질 파일경로
     * @return 폴더지우기 성공시 true, 실패시 false
     */
    public static boolean deleteFolder(File target)
    {
        // Collects every path below target depth-first, with children before their parent
        // directory. Only regular files are deleted; directories stay.
        List<String> fileList = new LinkedList<String>();


        File[] files = target.listFiles();

        if(files != null)
        {
            for (File file : files)
            {
                // Unreadable directories are listed but not descended into, so their contents
                // survive.
                if(file.isDirectory() && file.canRead())
                {
                    fileList = searchFolder(file, fileList);
                }
                fileList.add(file.getAbsolutePath());
            }
        }

        return deleteFiles(fileList);
    }

    /**
     *
     * @param fileList 지워질 파일 정보가 담겨있는 리스트
     * @return 파일 지우기 성공시 true, 실패시 false
     */
    public static boolean deleteFiles(List<String> fileList)
    {
        try
        {
            // The return value of delete() is ignored, so this returns true even when a file could
            // not be removed. false comes only from an exception.
            for (String fname : fileList)
            {
                File file = new File(fname);
                if (file.isFile())
                {
                    file.delete();
                }
            }

        }
        catch(Exception e)
        {
            return false;
        }
        return true;
    }

    /**
     *
     * @param target 탐색할 폴더 정보
     * @param searchedList 찾은 파일 정보가 담길 리스트
     * @return 찾은 파일정보가 포함된 리스트
     */
    public static List<String> searchFolder(File target, List<String> searchedList)
    {
        File[] files = target.listFiles();

        if(files != null)
        {
            for (File file : files) {

                if(file.isDirectory() && file.canRead())
                {
                    searchedList = searchFolder(file, searchedList);
                }

                searchedList.add(file.getAbsolutePath());
            }
        }


        return searchedList;
    }

    /**
     *
     * 해당 Path 에 존재하는 인증서를 삭제한다.
     *
     * @param path
     * @return 성공 : true  -  실패 : false
     */
    public static boolean DeleteCerts(String path)
    {
        File file = new File(path);

        boolean result = true;
        if( !file.exists() ){
        	return false;
        }

        if( !file.isDirectory() ){
        	return file.delete();
        }

        // Only names ending in .der, .cer or .key are deleted. Sub-folders and other files are
        // never removed, so the folder itself is never deleted here.
        String[] derCerts = file.list(new CertificateFilter());

        // list() returns null if the directory becomes unreadable between the checks and this
        // call; iterating it then throws NullPointerException.
        for (String derCert : derCerts)
        {
        	// list()는 파일명만 반환하므로 폴더 경로를 붙인다.
        	result &= DeleteCerts(new File(file, derCert).getPath());
        }

        return result;
    }

    /**
     * @param path 삭제할 인증서 폴더의 경로
     * @return 작업결과 Code. 오류가 발생하면 음수값이 반환됩니다.
     *  - 0: 성공
     *  - -3007: signCert.der 파일 삭제 실패
     *  - -3008: signPri.key 파일 삭제 실패
     */
    public static int deleteCert(String path)
    {
        // Starts as -3007 so that a failed cert delete stays -3007. A failed key delete overrides
        // it with -3008 even if the cert was deleted.
        int result = KSException.FAIL_CERT_DELETE;

        String certFilePath = null;
        String keyFilePath = null;

        if( path == null || path.equals("") ) {
            return result;
        }

        String dirPath = path;

        // Strips a trailing file name so that the km files and the folder are addressed relative
        // to the certificate folder. A path given as the folder itself is used unchanged.
        if (path.contains("/signCert.der"))
        {
            dirPath = path.replace("/signCert.der","");
        }
        else if (path.contains("/signPri.key"))
        {
            dirPath = path.replace("/signPri.key","");
        }


        certFilePath = KSUtil.makeSignCertFilePath(path);
        keyFilePath = KSUtil.makeKeyFilePath(path);

        if (new File(certFilePath).delete())
            result = 0;
        if (!new File(keyFilePath).delete())
            result = KSException.FAIL_KEY_DELETE;

        // The encryption key pair is removed on a best-effort basis; failures here do not affect
        // the result.
        new File(dirPath + "/kmCert.der").delete();
        new File(dirPath + "/kmPri.key").delete();

        // The GPKI folder is shared by other certificates, so it is never removed. Elsewhere the
        // folder is deleted only if it is now empty.
        if(!path.contains("GPKI"))
        {
            new File(dirPath).delete();
        }

        return result;
    }

    /**
     * @deprecated makeKeyFilePath 및 KSPkcs8Util 사용을 권장합니다.
     * @param path
     * @param oldPwd
     * @param newPwd
     * @return 0 = 성공
     *        -3200 = 기존 암호 길이 오류
     *        -3201 = 새로운 암호 길이 오류
     *		  -3203 = KskmToDer 실패
     *		  -3205 = 잘못된 비밀번호입니다.
     *        -3206 = 암호변경 실패
    */
    @Deprecated
    public static int changePwd(String path, String oldPwd, String newPwd)
    {
        KSPkcs8Util pkcs8 = new KSPkcs8Util();

        return pkcs8.changePwd(KSUtil.makeKeyFilePath(path), oldPwd, newPwd);
    }

    /**
     * @deprecated KSCertificate 및 KSPkcs8Util 사용을 권장합니다.
     * @param cert
     * @param oldPwd
     * @param newPwd
     * @return 0 = 성공
     *        -3200 = 기존 암호 길이 오류
     *        -3201 = 새로운 암호 길이 오류
     *		  -3203 = KskmToDer 실패
     *		  -3205 = 잘못된 비밀번호입니다.
     *        -3206 = 암호변경 실패
     */
    @Deprecated
    public static int changePwd(KSCertificate cert, String oldPwd, String newPwd)
    {
        return changeBytePwd(cert, oldPwd.getBytes(), newPwd.getBytes());
    }

    /**
     * @deprecated KSCertificate 및 KSPkcs8Util 사용을 권장합니다.
     * @param cert
     * @param oldPwd
     * @param newPwd
     * @return 0 = 성공
     *        -3200 = 기존 암호 길이 오류
     *        -3201 = 새로운 암호 길이 오류
     *		  -3203 = KskmToDer 실패
     *		  -3205 = 잘못된 비밀번호입니다.
     *        -3206 = 암호변경 실패
     */
    @Deprecated
    public static int changePwd(KSCertificate cert, byte[] oldPwd, byte[] newPwd)
    {
        KSPkcs8Util pkcs8 = new KSPkcs8Util();

        return pkcs8.changeBytePwd(cert.getKeyPath(), oldPwd, newPwd);
    }

    /**
     * @deprecated changePwd 및 KSCertificate 사용을 권장합니다.
     * @param cert
     * @param oldTransKeyData
     * @param oldTransKeyKey
     * @param newTransKeyData
     * @param newTransKeyKey
     * @return 0 = 성공
     *        -3200 = 기존 암호 길이 오류
     *        -3201 = 새로운 암호 길이 오류
     *		  -3203 = KskmToDer 실패
     *		  -3205 = 잘못된 비밀번호입니다.
     *        -3206 = 암호변경 실패
     *        -3501 = Transkey 암호 오류
    */
    @Deprecated
    public static int changePwd_T(KSCertificate cert, byte[] oldTransKeyData, byte[] oldTransKeyKey, byte[] newTransKeyData, byte[] newTransKeyKey)
    {
        byte[] oldPwd = null;
        byte[] newPwd = null;

        try {
            oldPwd = KSUtil.getPasswdFromTranskeyEncData(oldTransKeyData, oldTransKeyKey);
            newPwd = KSUtil.getPasswdFromTranskeyEncData(newTransKeyData, newTransKeyKey);
        } catch (KSException e) {
            return KSException.FAIL_TRANSKEY_DECRYPT;
        }

        // The decrypted passwords are wiped in finally on both success and exception paths. A
        // transkey decryption failure returns -3501 before anything is allocated.
        try {
            return changePwd(cert, oldPwd, newPwd);
        } finally {
            KSUtil.removeBytes(oldPwd);
            KSUtil.removeBytes(newPwd);
        }
    }

    /**
     * KSCertificate가 가리키는 인증서서의 비밀번호를 변경합니다.<br>
     * 새로운 비밀번호는 유효하지 않는 문자를 포함하지 않아야 합니다.<br>
     * 유효한 비밀번호는 정해지지 않았지만 결과값 -3205가 반환될 수 있습니다.
     *
     * @param cert 대상 KSCertificate
     * @param oldPwd 현재 비밀번호
     * @param newPwd 변경될 비밀번호
     * @return 작업결과 Code. 오류가 발생하면 음수값이 반환됩니다.
    *	-  0: 성공
    *	- -3205: 비밀번호가 일치하지 않습니다.
    *
    *   - -3501: Transkey 암호 오류
    *	- -3504: 새로운 Transkey 암호 오류
    *	- -3505: 새로운 Transkey 파라메터 오류
    *
    *	- -3200: 현재 비밀번호 길이 오류
    *	- -3201: 새로운 비밀번호 길이 오류
    *	- -3203: 키 저장파일 형식 오류
    *
    *	- -3206: 비밀번호 변경 실패 (-3205으로 대체될 수 있음)
    *	- -3207: 새로운 비밀번호가 유호하지 않습니다.
    *	- -3216: 비밀번호 변경 실패 : 현재 비밀번호와 새로운 비밀번호가 일치합니다.
     */
    public static int changePwd(KSCertificate cert, ProtectedData oldPwd, ProtectedData newPwd)
    {
        try
        {
            return changePwd(cert, oldPwd.getData(), newPwd.getData());
        }
        catch (KSException e)
        {
            return e.errorCode;
        }
        finally
        {
            // The ProtectedData buffers are cleared even on success, so callers cannot reuse them
            // after this call.
            oldPwd.clear();
            newPwd.clear();
        }
    }

    /**
     * @deprecated KSCertificate 사용을 권장합니다.
     * @param cert
     * @param oldPwd
     * @param newPwd
     * @return 0 = 성공
     *        -3200 = 기존 암호 길이 오류
     *        -3201 = 새로운 암호 길이 오류
     *		  -3203 = KskmToDer 실패
     *		  -3205 = 잘못된 비밀번호입니다.
     *        -3206 = 암호변경 실패
     */
	@Deprecated
	public static int changeBytePwd(KSCertificate cert, byte[] oldPwd, byte[] newPwd)
    {
        return changePwd(cert, oldPwd, newPwd);
    }

    /**
     * @deprecated changeBytePwd 및 KSCertificate 사용을 권장합니다.
     * @param cert
     * @param oldTransKeyData
     * @param oldTransKeyKey
     * @param newTransKeyData
     * @param newTransKeyKey
     * @return 0 = 성공
     *        -3200 = 기존 암호 길이 오류
     *        -3201 = 새로운 암호 길이 오류
     *		  -3203 = KskmToDer 실패
     *		  -3205 = 잘못된 비밀번호입니다.
     *        -3206 = 암호변경 실패
    */
    @Deprecated
    public static int changeBytePwd_T(KSCertificate cert, byte[] oldTransKeyData, byte[] oldTransKeyKey, byte[] newTransKeyData, byte[] newTransKeyKey)
    {
        return changePwd_T(cert, oldTransKeyData, oldTransKeyKey, newTransKeyData, newTransKeyKey);
    }

    /**
     * @deprecated changeBytePwd_T 및 KSCertificate 사용을 권장합니다.
     * @param cert
     * @param oldTransKeyData
     * @param oldTransKeyKey
     * @param newTransKeyData
     * @param newTransKeyKey
     * @return 0 = 성공
    *		 -3200 = 기존 암호 길이 오류
    *        -3201 = 새로운 암호 길이 오류
    *		  -3203 = KskmToDer 실패
    *		  -3205 = 잘못된 비밀번호입니다.
    *        -3206 = 암호변경 실패
    *		  -3207 = 새로운 암호가 유효한 문자가 아닙니다.
    *		  -3208 = 메모리 할당 오류
    */
    @Deprecated
    public static int changeBytePwdWithComplexity_T(KSCertificate cert, byte[] oldTransKeyData, byte[] oldTransKeyKey, byte[] newTransKeyData, byte[] newTransKeyKey)
    {
        byte[] oldPwd = null;
        byte[] newPwd = null;

        try {
            oldPwd = KSUtil.getPasswdFromTranskeyEncData(oldTransKeyData, oldTransKeyKey);
            newPwd = KSUtil.getPasswdFromTranskeyEncData(newTransKeyData, newTransKeyKey);
        } catch (KSException e) {
            return KSException.FAIL_TRANSKEY_DECRYPT;
        }

        try {
            // Throws KSException with its own error code, for example -3207, before the key file
            // is touched.
            KSUtil.isValidPassword(newPwd);

            return changeBytePwd(cert, oldPwd, newPwd);
        }
        catch (KSException e) {
            return e.errorCode;
        }
        finally {
            KSUtil.removeBytes(oldPwd);
            KSUtil.removeBytes(newPwd);
        }
    }

    /**
     * @deprecated makeKeyFilePath 및 KSPkcs8Util 사용을 권장합니다.
     * @param path
     * @param pwd
     * @return 		true=성공
     *				false=비밀번호 불일치
     */
    @Deprecated
    public static boolean checkPwd(String path, String pwd)
    {
        KSPkcs8Util pkcs8 = new KSPkcs8Util();
        return pkcs8.checkPwd(KSUtil.makeKeyFilePath(path), pwd);
    }

    /**
     * @deprecated KSCertificate 및 KSPkcs8Util 사용을 권장합니다.
     * @param cert
     * @param pwd
     * @return 		true=성공
     *				false=비밀번호 불일치
     */
    @Deprecated
    public static boolean checkPwd(KSCertificate cert, String pwd)
    {
        return checkPwd(cert, pwd.getBytes());
    }

    /**
     * @deprecated KSCertificate 사용을 권장합니다.
     * @param cert
     * @param pwd
     * @return 		true=성공
     *				false=비밀번호 불일치
     */
    @Deprecated
    public static boolean checkBytePwd(KSCertificate cert, byte[] pwd)
    {
        return checkPwd(cert, pwd);
    }

    /**
     * @deprecated checkBytePwd 및 KSCertificate 사용을 권장합니다.
     * @param cert
     * @param transKeyData
     * @param transKeyKey
     * @return
     */
    @Deprecated
    public static boolean checkBytePwd_T(KSCertificate cert, byte[] transKeyData, byte[] transKeyKey)
    {
        return checkPwd_T(cert, transKeyData, transKeyKey);
    }

    /**
     * @deprecated KSCertificate 및 KSPkcs8Util 사용을 권장합니다.
     * @param cert
     * @param pwd
     * @return 		true=성공
     *				false=비밀번호 불일치
     */
    @Deprecated
    public static boolean checkPwd(KSCertificate cert, byte[] pwd)
    {
        KSPkcs8Util pkcs8 = new KSPkcs8Util();
        return pkcs8.checkBytePwd(cert.getKeyPath(), pwd);
    }

    /**
     * @deprecated checkPwd 및 KSCertificate 사용을 권장합니다.
     * @param cert
     * @param transKeyData
     * @param transKeyKey
     * @return
     */
    @Deprecated
    public static boolean checkPwd_T(KSCertificate cert, byte[] transKeyData, byte[] transKeyKey)
    {
        byte[] pwd = null;

        try {
            pwd = KSUtil.getPasswdFromTranskeyEncData(transKeyData, transKeyKey);
        } catch (KSException e) {
            return false;
        }

        try {
            return checkPwd(cert, pwd);
        } finally {
            KSUtil.removeBytes(pwd);
        }
    }

    /**
     * KSCertificate가 가리키는 인증서서의 비밀번호를 검사합니다
     *
     * @param cert 대상 KSCertificate
     * @param pwd 비밀번호
     * @return 검사 결과
     *	-   true: 비밀번호가 일치합니다.
     *	-  false: 비밀번호가 일치하지 않습니다.
     */
    public static boolean checkPwd(KSCertificate cert, ProtectedData pwd)
    {
        try {
            // Any KSException from decoding the data is reported as a password mismatch, and pwd
            // is cleared afterwards either way.
            return checkPwd(cert, pwd.getData());
        } catch (KSException e) {
            return false;
        } finally {
            pwd.clear();
        }
    }


    /**
     * @deprecated 본인확인서버로부터 서명값을 받아 userVerify3()를 통해 검증하시기 바랍니다.
     * @param path
     * @param signDN 사용자 주체 DN
     * @param signPWD 서명암호
     * @return	0
     *      	-3200 = 기존 암호가 일치하지 않습니다.
     *      	-3201 = 새로운 암호가 일치하지 않습니다.
     *				-3202 = 기타 오류
     *				-3203 = kskm을 der로 변환시 오류
     *				-3204 = 인증서 파일을 읽을 수 없습니다.
     *				-3205 = 서명키 암호가 일치하지 않습니다.
     *        -3206 = 서명 오류
     *				-3208 = IO 에러
     *				-3209 = 메모리오류
     *				-3210 = 알수없는 오류
     */
    @Deprecated
    public static int userVerify(String path, String signDN, String signPWD)
    {
        KSPkcs8Util pkcs8 = new KSPkcs8Util();
        return pkcs8.selfUserVerify(
                KSUtil.makeSignCertFilePath(path),
                KSUtil.makeKeyFilePath(path),
                signDN,
                signPWD
        );
    }

    /**
     * KSCertificate가 가리키는 인증서서의 비밀번호를 검사합니다
     *
     * @param cert 대상 KSCertificate
     * @param signDN 사용자 주체 DN
     * @param signPWD 서명암호
     * @return 작업결과 Code. 오류가 발생하면 음수값이 반환됩니다.
     *	- 0: 비밀번호가 일치합니다.
     *	- -3205: 비밀번호가 일치하지 않습니다.
     *	- -3206: 서명 오류
     *	- -3209: 메모리 오류
     *	- -3210: 알 수 없는 오류
     *
     *	- -3200: 기존 암호가 일치하지 않습니다.
     *	- -3201: 새로운 암호가 일치하지 않습니다.
     *	- -3202: 기타 오류
     *  - -3203: kskm을 der로 변환시 오류
     *  - -3204: 인증서 파일을 읽을 수 없습니다.
     *	- -3208: IO 에러
     */
    @Deprecated
    public static int userVerify(KSCertificate cert, byte[] signDN, byte[] signPWD)
    {
        KSPkcs8Util pkcs8 = new KSPkcs8Util();
        return pkcs8.selfUserByteVerify(
                cert.getCertPath(),
                cert.getKeyPath(),
                signDN,
                signPWD
        );
    }

    /**
     * @deprecated userVerify 및 KSCertificate 사용을 권장합니다.
     * @param cert
     * @param signDN
     * @param transKeyData
     * @param transKeyKey
     * @return
     */
    @Deprecated
    public static int userVerify_T(
            KSCertificate cert,
            byte[] signDN,
            byte[] transKeyData,
            byte[] transKeyKey)
    {
        byte[] pwd = null;

        try {
            pwd = KSUtil.getPasswdFromTranskeyEncData(transKeyData, transKeyKey);
        } catch (KSException e) {
            return KSException.FAIL_TRANSKEY_DECRYPT;
        }

        try {
            return userVerify(cert, signDN, pwd);
        } finally {
            KSUtil.removeBytes(pwd);
        }
    }

    /**
     * KSCertificate가 가리키는 인증서서의 비밀번호를 검사합니다
     *
     * @param cert 대상 KSCertificate
     * @param signDN 사용자 주체 DN
     * @param signPWD 서명암호
     * @return 작업결과 Code. 오류가 발생하면 음수값이 반환됩니다.
     *	- 0: 비밀번호가 일치합니다.
     *	- -3205: 비밀번호가 일치하지 않습니다.
     *	- -3206: 서명 오류
     *	- -3209: 메모리 오류
     *	- -3210: 알 수 없는 오류
     *
     *  - -3501: Transkey 암호 오류
     *  - -3504: Transkey Keyboard Security Token 오류
     *	- -3505: Transkey 파라메터 오류
     *
     *	- -3200: 기존 암호가 일치하지 않습니다.
     *	- -3201: 새로운 암호가 일치하지 않습니다.
     *	- -3202: 기타 오류
     *  - -3203: kskm을 der로 변환시 오류
     *  - -3204: 인증서 파일을 읽을 수 없습니다.
     *	- -3208: IO 에러
     */
    public static int userVerify(KSCertificate cert, byte[] signDN, ProtectedData signPWD)
    {
        try {
            // signPWD is cleared after the call regardless of outcome; a KSException's code is
            // returned as the result.
            return userVerify(cert, signDN, signPWD.getData());
        } catch (KSException e) {
            return e.errorCode;
        } finally {
            signPWD.clear();
        }
    }

    @Deprecated
    public static int userVerify(KSCertificate cert, String dn, String pw)
    {
        return userByteVerify(cert, dn.getBytes(), pw.getBytes());
    }

    /**
     * @deprecated KSCertificate 및 userVerify 사용을 권장합니다.
     * @param cert
     * @param dn
     * @param pw
     * @return
     */
    @Deprecated
    public static int userByteVerify(KSCertificate cert, byte[] dn, byte[] pw)
    {
        return userVerify(cert, dn, pw);
    }

    /**
     * @deprecated userByteVerify 및 KSCertificate 사용을 권장합니다.
     * @param cert
     * @param signDN
     * @param transKeyData
     * @param transKeyKey
     * @return
     */
    @Deprecated
    public static int userByteVerify_T(
            KSCertificate cert,
            byte[] signDN,
            byte[] transKeyData,
            byte[] transKeyKey)
    {
        byte[] pwd = null;

        try {
            pwd = KSUtil.getPasswdFromTranskeyEncData(transKeyData, transKeyKey);
        } catch (KSException e) {
            return KSException.FAIL_TRANSKEY_DECRYPT;
        }

        try {
            return userByteVerify(cert, signDN, pwd);
        } finally {
            KSUtil.removeBytes(pwd);
        }
    }

    /**
     * @deprecated makeKeyFilePath 및 KSPkcs8Util 사용을 권장합니다.
     * @param path
     * @param pwd
     * @return
     */
    @Deprecated
    public static byte[] getRandom(String path, String pwd)
    {
        KSPkcs8Util pkcs8 = new KSPkcs8Util();
        return pkcs8.getRandom(KSUtil.makeKeyFilePath(path), pwd);
    }

    /**
     * @deprecated KSCertificate 및 KSPkcs8Util 사용을 권장합니다.
     * @param cert
     * @param pwd
     * @return
     */
    @Deprecated
    public static byte[] getRandom(KSCertificate cert, String pwd)
    {
        return getRandom(cert, pwd.getBytes());
    }

    /**
     * @deprecated KSCertificate 및 KSPkcs8Util 사용을 권장합니다.
     * @param cert
     * @param pwd
     * @return
     */
    @Deprecated
    public static byte[] getRandom(KSCertificate cert, byte[] pwd)
    {
        KSPkcs8Util pkcs8 = new KSPkcs8Util();
        return pkcs8.getRandom(cert.getKeyPath(), pwd);
    }

    /**
     * @deprecated getRandom 및 KSCertificate 사용을 권장합니다.
     * @param cert
     * @param transKeyData
     * @param transKeyKey
     * @return
     */
    @Deprecated
    public static byte[] getRandom_T(KSCertificate cert, byte[] transKeyData, byte[] transKeyKey)
    {
        byte[] pwd = null;

        try {
            pwd = KSUtil.getPasswdFromTranskeyEncData(transKeyData, transKeyKey);
        } catch (KSException e) {
            // A transkey decryption failure yields null, the same as any other failure.
            return null;
        }

        try {
            return getRandom(cert, pwd);
        } finally {
            KSUtil.removeBytes(pwd);
        }
    }

    /**
     * 서명용 개인키를 이용하여 랜덤값을 가져옵니다
     *
     * @param cert 대상 KSCertificate
     * @param pwd 개인키 비밀번호
     * @return 랜덤값, 실패시 NULL
     */
    @Nullable
    public static byte[] getRandom(KSCertificate cert, ProtectedData pwd)
    {
        try {
            // Returns null on a data error and clears pwd in every case.
            return getRandom(cert, pwd.getData());
        } catch (KSException e) {
            return null;
        } finally {
            pwd.clear();
        }
    }

    /**
     * 인자로 주어진 발급자 CRL 서명서버를 통해 해당 인증서에 대해 CRL 확인을 수행합니다.
     *
     * @param certPath 인증서경로
     * @param crlServerIP
     * @param crlServerPort
     * @return CRL 확인 결과 메시지
     */
    public static String crlVerify( String certPath, String crlServerIP, int crlServerPort ) {

        KSClient client = new KSClient();
        KSNet net = null;

        byte[] certBody = null;

        try {
            certBody = KSUtil.readFile( KSUtil.makeSignCertFilePath(certPath) );
        } catch (IOException e) {
            return "인증서를 로드할 수 없습니다.";
        }

        try {
            net = new KSNet(crlServerIP, crlServerPort);
        } catch (KSNetException nexp) {
            return "CRL 검증 서버와 연결할 수 없습니다.";
        }

        try {
            int serverResult = KSCertificateManager.handshake(net, client);
            if (serverResult < 0) {
                if (serverResult == -100) {
                    // Only -100 earns a second handshake attempt on the same connection. Any other
                    // negative result fails at once, and a second -100 is reported like any other
                    // failure.
                    serverResult = KSCertificateManager.handshake(net, client);
                    if (serverResult < 0)
                        return "CRL 검증 서버와 키교환을 실패하였습니다.[" + serverResult + "]";
                } else {
                    return "CRL 검증 서버와 키교환을 실패하였습니다.[" + serverResult + "]";
                }
            }

        } catch (Exception exp) {
            return "CRL 검증 서버와 키교환을 실패하였습니다.";
        }

        try {
            // 인증서 body 앞에 2바이트 길이를 붙여 전송한다.
            byte[] buf = new byte[certBody.length + 2];
            // Big-endian two-byte length prefix. A 300-byte body gives 0x01 then 0x2C. Bodies of
            // 65536 bytes or more lose their high bits, so the receiver would read a wrong length.
            buf[0] = (byte) ((certBody.length >>> 8) & 0xFF);
            buf[1] = (byte) (certBody.length & 0xFF);
            System.arraycopy(certBody, 0, buf, 2, certBody.length);

            // The length-prefixed body is encrypted with the session key from handshake, so
            // handshake must have succeeded on this same client before this call.
            net.writeToken(client.encrypt(buf), (byte) 0xf0);
        } catch (Exception exp) {
            return "CRL 검증 서버로 메시지를 전송할 수 없습니다.";
        }

        try {
            // A null token is read as "revoked or invalid". Any non-null token, whatever its
            // content, is reported as a valid certificate.
            if (net.readToken() == null)
                return "해당 인증서는 유효하지 않은 인증서입니다.";
            return "해당 인증서는 유효한 인증서입니다.";
        } catch (Exception exp) {
            exp.printStackTrace();
            return "CRL 검증 서버로부터 메시지를 수신할 수 없습니다.";
        }
    }

    /**
     * 인자로 주어진 발급자 CRL 서명서버를 통해 해당 인증서에 대해 CRL 확인을 수행합니다.
     *
     * @param cert KSCertificate 객체
     * @param crlServerIP
     * @param crlServerPort
     * @return CRL 확인 결과 메시지
     */
    public static String crlVerify( KSCertificate cert, String crlServerIP, int crlServerPort )
    {
        return crlVerify(cert.getCertPath(), crlServerIP, crlServerPort) ;
    }

    /**
     * Key exchange sends the client key as a token of type 0x01 and passes the server's reply to
     * keyFinal. A negative return means failure, and -100 is the one code crlVerify retries.
     */
    private static int handshake( KSNet net, KSClient client ) throws Exception {
        byte[] clientKey = client.keyInit();
        net.writeToken( clientKey, (byte) 0x01 );
        byte[] serverKey = net.readToken();
        return client.keyFinal( serverKey );
    }

    /**
     *
     * @param path 공개키 byte[]를 가져오고 싶은 경로
     * @return 공개키 byte [] 없다면 NULL
     */
    public static byte [] getKmCert ( String path ) {
        byte[] kmCertBody = null;
        try {
            kmCertBody = KSUtil.readFile(path + "/kmCert.der");
        } catch ( IOException e ) {
            return null ;
        }
        if( kmCertBody == null )
            return null ;
        return kmCertBody;
    }

    /**
     *
     * @param cert 공개키 byte[]를 가져오고 싶은 KSCertificate
     * @return 공개키 byte [] 없다면 NULL
     */
    public static byte [] getKmCert ( KSCertificate cert ) {
        byte[] kmCertBody = null;
        String path = cert.getDirPath();
        try {
            kmCertBody = KSUtil.readFile(path + "/kmCert.der");
        } catch ( IOException e ) {
            return null;
        }
        if( kmCertBody == null )
            return null;
        return kmCertBody;
    }

    /**
     * @param path 개인키 byte[] 값을 가져오고 싶은 경로
     * @return 프로더 + 이중키 개인키 byte [] 없다면 NULL
     */
    public static byte [] getKmPri ( String path ) {
        try {
            return KSUtil.readFile(path + "/kmPri.key");
        } catch ( IOException e ) {
            return null;
        }
    }

    /**
     * @param cert 개인키 byte[] 값을 가져오고 싶은 KSCertificate
     * @return 프로더 + 이중키 개인키 byte [] 없다면 NULL
     */
    public static byte [] getKmPri ( KSCertificate cert ) {
        String path = cert.getDirPath();
        try {
            return KSUtil.readFile(path + "/kmPri.key");
        } catch ( IOException e ) {
            return null;
        }
    }

    /**
     * @param path 서명용 인증서 byte[] 값을 가져오고 싶은 경로
     * @return 서명용 인증서 byte [] 값
     *          없을때 NULL
     */
    public static byte [] getCert ( String path ) {
        String pathName;
        pathName = KSUtil.makeSignCertFilePath(path);
        try {
            return KSUtil.readFile(pathName);
        } catch ( IOException e ) {
            return null;
        }
    }

    /**
     * @param cert 서명용 인증서 byte[] 값을 가져오고 싶은 KSCertificate
     * @return 서명용 인증서 byte [] 값
     *          없을때 NULL
     */
    public static byte [] getCert ( KSCertificate cert ) {
        String pathName = cert.getCertPath();
        try {
            return KSUtil.readFile(pathName);
        } catch ( IOException e ) {
            return null;
        }
    }

    /**
     * @param path 서명용 개인키 byte[] 값을 가져오고 싶은 경로
     * @return 서명용 개인키 byte [] 값
     *          없을때 NULL
     */
    public static byte [] getPri ( String path ) {
        String pathName;
        pathName = KSUtil.makeKeyFilePath(path);
        try {
            return KSUtil.readFile(pathName);
        } catch ( IOException e ) {
            return null;
        }
    }

    /**
     * @param cert 서명용 개인키 byte[] 값을 가져오고 싶은 KSCertificate
     * @return 서명용 개인키 byte [] 값
     *          없을때 NULL
     */
    public static byte [] getPri ( KSCertificate cert ) {
        String pathName = cert.getKeyPath();
        try {
            return KSUtil.readFile(pathName);
        } catch ( IOException e ) {
            return null;
        }
    }

    /**
     * @param path 지정한 경로에 프로더 + 이중키 인증서와 개인키를 저장한다.
     * 
     * @param kmCert byte[]형태 프로더 + 이중키 인증서
     * @param kmPri byte[]형태 프로더 + 이중키 개인키
     * @return 인증서와 개인키 저장여부 (TRUE : 저장 성공 // FALSE : 저장 실패)
     */
    public static boolean savekmCertAndKey ( String path, byte[] kmCert, byte[] kmPri , Context context ) {
        if( path == null )
            return false;

        try{
            String savepath = null;

            if( !path.endsWith("/") )
                path = path + "/";

            // Throws on bytes that do not parse as X.509; the outer catch turns that into false.
            KSX509Util x509Cert = new KSX509Util(kmCert);
            // 공동 인증서 발급 CA
            String org = checkPathComponent(new String(x509Cert.subject.getO()));
            // 공동 인증서 사용자 DN
            String userDN = x509Cert.getSubjectDn();

            KSCertificateLoader.initDir(path, context);
            // Layout is root/NPKI/<O>/USER/<subject DN>, where both O and DN come from the km
            // certificate itself.
            savepath = getSavepath(path + "NPKI/"+ org, userDN);

            // 폴더 생성
            File GPKIPath = new File(savepath);
            GPKIPath.mkdirs();

            // 암호화용 인증서, 개인키 저장
            KSUtil.saveFileAppend(savepath + "/kmCert.der", kmCert, false);
            KSUtil.saveFileAppend(savepath + "/kmPri.key", kmPri, false);

        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * @param path 지정한 경로에 인증서와 개인키를 저장한다.
     * 
     * @param cert byte[]형태 인증서
     * @param key byte[]형태 개인키
     * @return 인증서와 개인키 저장여부 (TRUE : 저장 성공 // FALSE : 저장 실패)
     */
    public static boolean saveCertAndKey ( String path, byte[] cert, byte[] key , Context context ) {
        if( path == null )
            return false;

        try{

            if( !path.endsWith("/") )
                path = path + "/";

            KSX509Util x509Cert = new KSX509Util(cert);

            // GPKI certificates are stored as flat files named after the CN in the shared class2
            // folder; all other certificates get a per-user NPKI folder.
            if( x509Cert.isGPKI() ) {
                String org = checkPathComponent(new String (x509Cert.subject.getCn()));

                // path already ends in '/' here, so this yields a double slash, which Java's File
                // normalises.
                new File( path+ "/GPKI/Certificate/class2/" ).mkdirs();

                KSUtil.saveFileAppend( path +"/GPKI/Certificate/class2/" + org + "_sig.cer" , cert, false);
                KSUtil.saveFileAppend( path +"/GPKI/Certificate/class2/" + org + "_sig.key" , key, false);
            } else {
                String org = checkPathComponent(new String(x509Cert.subject.getO()));
                String userDN = x509Cert.getSubjectDn();

                KSCertificateLoader.initDir(path, context);
                path = getSavepath(path + "NPKI/"+ org, userDN);

                // 폴더 생성
                File GPKIPath = new File(path);
                GPKIPath.mkdirs();

                // 서명용 인증서, 개인키 저장
                KSUtil.saveFileAppend(path + "/signCert.der", cert, false);
                KSUtil.saveFileAppend(path + "/signPri.key", key, false);
            }

        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * @param cert, key byte[]형태 인증서, 개인키
     * @return 현재 외부 저장소 상태에 맞는 경로에 인증서와 개인키를 저장한다.
     */
    public static boolean saveCertAndKey ( byte[] cert , byte[] key , Context context ) throws IOException {
        String stringExternalStorage = Environment.getExternalStorageState();
        return saveCertAndKey (KSCertificateLoader.getAbsolutePath(stringExternalStorage, File.separator, context) , cert, key, context);
    }

    /**
     * @param cert, key byte[]형태 인증서, 개인키
     * @return 지정한 sdcard 에 인증서와 개인키를 저장한다.
     */
    public static boolean saveCertAndKeytoSDCard ( byte[] cert , byte[] key , Context context ) throws IOException {
        return saveCertAndKey (KSCertificateLoader.getAbsolutePath(Environment.MEDIA_MOUNTED, context), cert, key, context);
    }

    public static boolean saveCertAndKeytoApp ( byte[] cert , byte[] key , Context context ) throws IOException {
        return saveCertAndKey (KSCertificateLoader.getAbsolutePath("app", context), cert, key, context);
    }
    
    public static boolean saveCertAndKeytoApp ( String strDomainName, byte[] cert , byte[] key , Context context ) throws IOException {
    	// 앱 저장 경로 하위의 strDomainName 폴더에 저장됨
    	String strPath = KSCertificateLoader.getAbsolutePath("app", context);
    	// Ensures exactly one separator between the app root and strDomainName. strDomainName
    	// itself is not checked against separators or "..".
    	if( strPath.endsWith(File.separator) == false)
    		strPath = strPath + File.separator + strDomainName + File.separator;
    	else
    		strPath = strPath + strDomainName + File.separator;
    	return saveCertAndKey (strPath, cert, key, context);
    }

    /**
     * @param cert, key byte[]형태 인증서, 개인키
     * @param kmCert, kmPri byte[]형태 암호화용 인증서, 개인키
     * @return 기본 저장 경로에 인증서와 개인키를 저장한다.
     */
    public static boolean saveCertAndKey ( byte[] cert , byte[] key , byte[] kmCert , byte[] kmPri , Context context ) throws IOException {
        // The km pair is saved only if the sign pair succeeded, because && short-circuits. A km
        // failure still leaves the sign pair on disk.
        return (saveCertAndKey(KSCertificateLoader.getDefaultStorageRoot(context), cert, key , context) && savekmCertAndKey (KSCertificateLoader.getDefaultStorageRoot(context), kmCert, kmPri, context));
    }
    public static boolean saveCertAndKeytoSDCard ( byte[] cert , byte[] key , byte[] kmCert , byte[] kmPri , Context context ) throws IOException {
        return (saveCertAndKey(KSCertificateLoader.getAbsolutePath(Environment.MEDIA_MOUNTED, context), cert, key , context) && savekmCertAndKey (KSCertificateLoader.getAbsolutePath(Environment.MEDIA_MOUNTED, context), kmCert, kmPri, context));
    }

    public static boolean saveCertAndKeytoApp ( byte[] cert , byte[] key , byte[] kmCert , byte[] kmPri , Context context ) throws IOException {
        return (saveCertAndKey(KSCertificateLoader.getAbsolutePath("app", context), cert, key , context) && savekmCertAndKey (KSCertificateLoader.getAbsolutePath("app", context), kmCert, kmPri, context));
    }

    /**
     * @param cert, key byte[]형태 인증서, 개인키
     * /NPKI/인증기관/USER 경로에 저장
     * @return sdcard 가 있으면 sdcard 에, 없으면 앱 경로에 암호화용 인증서와 개인키를 저장한다.
     *
     */
    public static boolean saveCertAndKey_Km ( byte[] cert , byte[] key , Context context ) throws IOException {

        KSX509Util    x509;
        try {
            x509 = new KSX509Util(cert);
        } catch (KSException e) {
            e.printStackTrace();
            return false;
        }

        // Unlike saveCertAndKey, org is not checked here before use; getAppSavePath and
        // getSdcardSavePath check it before building any path.
        String org = new String (x509.subject.getO()); //인증기관

        String userDN = x509.getSubjectDn();


        // When external storage is not mounted, files go under the app's dataDir; otherwise under
        // SDCARD_ROOT. The inner check repeats the outer one and is always true in the else
        // branch.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) == false){

            try{
                KSCertificateLoader.initDir(context.getApplicationInfo().dataDir, context);

                String dir = getAppSavePath(org, userDN, context);

                KSUtil.saveFileAppend(dir + "/kmCert.der", cert, false);
                KSUtil.saveFileAppend(dir + "/kmPri.key", key, false);

            }catch (Exception e){
                e.printStackTrace();
                // The original exception's message and cause are not kept in the IOException.
                throw new IOException();
            }
        } else {

            if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                try
                {
                    KSCertificateLoader.initDir(SDCARD_ROOT, context);

                    String dir = getSdcardSavePath(org, userDN, context);

                    KSUtil.saveFileAppend(dir + "/kmCert.der", cert, false);
                    KSUtil.saveFileAppend(dir + "/kmPri.key", key, false);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    throw new IOException();
                }
            }
        }

        return true;
    }

    /**
     * @param signCert, signKey byte[]형태 서명용 인증서, 개인키
     * @param kmCert, kmKey byte[]형태 암호화용 인증서, 개인키
     * /NPKI/인증기관/USER 경로에 저장
     * @return sdcard 가 있으면 sdcard 에, 없으면 앱 경로에 인증서와 개인키를 저장한다.
     *
     */
    public static boolean saveCertAndKey_Sign_Km ( byte[] signCert ,byte[] signKey , byte[] kmCert , byte[] kmKey , Context context ) throws IOException {
        KSX509Util    x509;
        try {
            x509 = new KSX509Util(signCert);
        } catch (KSException e) {
            e.printStackTrace();
            return false;
        }
        
        String org = new String (x509.subject.getO()); //인증기관
        
        String userDN = x509.getSubjectDn();

        
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) == false){
    
            try{
                KSCertificateLoader.initDir(context.getApplicationInfo().dataDir, context);
    
                String dir = getAppSavePath(org, userDN, context);
    
                // The four files are written in order without rollback, so a failure part-way
                // leaves a partial set in the folder.
                KSUtil.saveFileAppend(dir + "/signCert.der", signCert, false);
                KSUtil.saveFileAppend(dir + "/signPri.key", signKey, false);
                KSUtil.saveFileAppend(dir + "/kmCert.der", kmCert, false);
                KSUtil.saveFileAppend(dir + "/kmPri.key", kmKey, false);
    
            }catch (Exception e){
                e.printStackTrace();
                throw new IOException();
            }
        } else {
    
            if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                try
                {
                    KSCertificateLoader.initDir(SDCARD_ROOT, context);
        
                    String dir = getSdcardSavePath(org, userDN, context);
    
                    KSUtil.saveFileAppend(dir + "/signCert.der", signCert, false);
                    KSUtil.saveFileAppend(dir + "/signPri.key", signKey, false);
                    KSUtil.saveFileAppend(dir + "/kmCert.der", kmCert, false);
                    KSUtil.saveFileAppend(dir + "/kmPri.key", kmKey, false);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    throw new IOException();
                }
            }
        }
        
        return true;
    }

    /**
     * @param caName yessign 등의 케이스
     * @return 해당 케이스에 맞는 인증기관 경로를 반환합니다. sdcard 가 없을 때와 있을 때 경로가 다릅니다.
     */
    public static String getCaCertPath ( String caName , Context context ) {
        String path = null;

        // The named CAs produce the same path as the generic branch; caName goes into the path
        // without a separator check. Returns null only if storage state changes between the two
        // calls.
        if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) == false ) {
            if( caName.equals("yessign") )
                path = context.getApplicationInfo().dataDir + "/NPKI/yessign";
            else if( caName.equals("SignKorea") )
                path = context.getApplicationInfo().dataDir + "/NPKI/SignKorea";
            else if( caName.equals("KICA") )
                path = context.getApplicationInfo().dataDir + "/NPKI/KICA";
            else if( caName.equals("CrossCert") )
                path = context.getApplicationInfo().dataDir + "/NPKI/CrossCert";
            else if( caName.equals("TradeSign") )
                path = context.getApplicationInfo().dataDir + "/NPKI/TradeSign";
            else if( caName.equals("NCASign") )
                path = context.getApplicationInfo().dataDir + "/NPKI/NCASign";
            else
                path = context.getApplicationInfo().dataDir + "/NPKI/" + caName ;
        } else {
            if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                if( caName.equals("yessign") )
                    path = SDCARD_ROOT +"/NPKI/yessign";
                else if( caName.equals("SignKorea") )
                    path = SDCARD_ROOT +"/NPKI/SignKorea";
                else if( caName.equals("KICA") )
                    path = SDCARD_ROOT +"/NPKI/KICA";
                else if( caName.equals("CrossCert") )
                    path = SDCARD_ROOT +"/NPKI/CrossCert";
                else if( caName.equals("TradeSign") )
                    path = SDCARD_ROOT +"/NPKI/TradeSign";
                else if( caName.equals("NCASign") )
                    path = SDCARD_ROOT +"/NPKI/NCASign";
                else
                    path = SDCARD_ROOT +"/NPKI/" + caName  ;
            }
        }

        return path;
    }

    /**
     * @param path 인증기관 경로
     * @param dn USER 폴더 하위에 들어갈 dn값 입니다.
     * @return USER 폴더 하위의 DN 폴더 경로를 반환해 주는 함수입니다.
     */
    private static String getSavepath(String path, String dn) {
        return makeUserDirectory(path, dn);
    }

    private static String getSdcardSavePath(String org, String dn , Context context) {
        String path                = null;

        // Called only for its exception, with the return value ignored. An org containing a
        // separator aborts the save before any folder is made.
        checkPathComponent(org);

        if( org.equals("yessign") )
            path = makeUserDirectory(SDCARD_ROOT +"/NPKI/yessign", dn);
        else if( org.equals("SignKorea") )
            path = makeUserDirectory(SDCARD_ROOT +"/NPKI/SignKorea", dn);
        else if( org.equals("KICA") )
            path = makeUserDirectory(SDCARD_ROOT +"/NPKI/KICA", dn);
        else if( org.equals("CrossCert") )
            path = makeUserDirectory(SDCARD_ROOT +"/NPKI/CrossCert", dn);
        else if( org.equals("TradeSign") )
            path = makeUserDirectory(SDCARD_ROOT +"/NPKI/TradeSign", dn);
        else if( org.equals("NCASign") )
            path = makeUserDirectory(SDCARD_ROOT +"/NPKI/NCASign", dn);
        else
        {
            // These organisation names map to the shared GPKI class2 folder with no per-user
            // sub-folder. Files saved there for different users overwrite each other.
            if( org.equals("Government of Korea") || "Republic of Korea".equals(org) || "Public of Korea".equals(org) || "Private of Korea".equals(org) )
                path = SDCARD_ROOT +"/GPKI/Certificate/class2";
            else
                path = makeUserDirectory(SDCARD_ROOT +"/NPKI/" + org, dn);
        }

        File dir = new File(path);

        dir.mkdirs();

        return path;
    }

    private static String getAppSavePath(String org, String dn, Context context) {
        String path                = null;

        checkPathComponent(org);

        if( org.equals("yessign") )
            path = makeUserDirectory(context.getApplicationInfo().dataDir + "/NPKI/yessign", dn);
        else if( org.equals("SignKorea") )
            path = makeUserDirectory(context.getApplicationInfo().dataDir + "/NPKI/SignKorea", dn);
        else if( org.equals("KICA") )
            path = makeUserDirectory(context.getApplicationInfo().dataDir + "/NPKI/KICA", dn);
        else if( org.equals("CrossCert") )
            path = makeUserDirectory(context.getApplicationInfo().dataDir + "/NPKI/CrossCert", dn);
        else if( org.equals("TradeSign") )
            path = makeUserDirectory(context.getApplicationInfo().dataDir + "/NPKI/TradeSign", dn);
        else if( org.equals("NCASign") )
            path = makeUserDirectory(context.getApplicationInfo().dataDir + "/NPKI/NCASign", dn);
        else
        {
            if( org.equals("Government of Korea") || "Republic of Korea".equals(org) || "Public of Korea".equals(org) || "Private of Korea".equals(org) )
                path = context.getApplicationInfo().dataDir + "/GPKI/Certificate/class2";
            else
                path = makeUserDirectory(context.getApplicationInfo().dataDir + "/NPKI/" + org, dn);
        }

        File dir = new File(path);

        dir.mkdirs();

        return path;
    }

    private static String getUserSavePath(String root, String org, String dn , Context context) {
        String path                = null;

        checkPathComponent(org);

        if( org.equals("yessign") )
            path = makeUserDirectory(root + "/NPKI/yessign", dn);
        else if( org.equals("SignKorea") )
            path = makeUserDirectory(root + "/NPKI/SignKorea", dn);
        else if( org.equals("KICA") )
            path = makeUserDirectory(root + "/NPKI/KICA", dn);
        else if( org.equals("CrossCert") )
            path = makeUserDirectory(root + "/NPKI/CrossCert", dn);
        else if( org.equals("TradeSign") )
            path = makeUserDirectory(root + "/NPKI/TradeSign", dn);
        else if( org.equals("NCASign") )
            path = makeUserDirectory(root + "/NPKI/NCASign", dn);
        else
        {
            if( org.equals("Government of Korea") || "Republic of Korea".equals(org) || "Public of Korea".equals(org) || "Private of Korea".equals(org) )
                path = root + "/GPKI/Certificate/class2";
            else
                path = makeUserDirectory(root + "/NPKI/" + org, dn);
        }

        File dir = new File(path);

        dir.mkdirs();

        return path;
    }

    /**
     * 2개의 preamble된 certificate를 이용하여 상호 검증을 합니다.
     *
     * @param certBody1 preamble은 없어야 합니다.
     * @param certBody2 preamble은 없어야 합니다.
     * @return	0
     *      	-1 : 상호 검증이 가능하지 않습니다.
     *      	-2 : 메모리 할당 에러
     *				-3 : 인자 오류
     */
    public static int verifyChainCert(byte[] certBody1, byte[] certBody2)
    {
        // A null argument throws NullPointerException before the native call; the documented -3 is
        // not reached from here.
        int len1 = certBody1.length;
        int len2 = certBody2.length;
        int ret = -1;

        ret = KSNative.getInstance().KSVerifyChain(certBody1, len1, certBody2, len2);

        return ret;
    }

    /**
     * 아래 MD5String은 해당 API 사용 Helper Function 입니다.
     * 문자열을 MD5로 변환합니다.
     * @param s
     * @return
     */
    private static String MD5String(String s)
    {
        MessageDigest digest = null;
        try
        {
            digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toString((messageDigest[i] & 0xFF) + 0x100, 16).substring(1));
            return hexString.toString();

        }
        catch(NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        // Reached only if the MD5 algorithm is unavailable. The caller then calls substring on
        // null, and saveCertAndKey_ISP's catch turns that into false.
        return null;
    }

    /**
     * ISP 타입의 파일명 결과 반환 Helper Method입니다.
     * 어플리케이션 내부 위치이거나 외부 위치용 path가 반환됩니다.
     * @param string
     * @return
     */
    private static String getISPpath(String string, Context context)
    {
        String result = null;
        String root = Environment.getExternalStorageState();

        // Any state other than mounted, including read-only, uses dataDir. string must begin with
        // a separator to join the paths correctly.
        if(root.equals(Environment.MEDIA_MOUNTED) == false)
            result = context.getApplicationInfo().dataDir + string;
        else
            result = Environment.getExternalStorageDirectory().getPath() + string;

        return result;
    }

    /**
     * @param cert 인증서
     * @param priv 개인키
     * @param path 파일을 저장할 위치
     * @return 지정한 위치에 ISP용 인증서와 개인키를 저장합니다.
     */
    public static boolean saveCertAndKey_ISP (String cert, String priv, String path, Context context) throws IOException
    {
        try
        {
            KSX509Util x509 = new KSX509Util( KSPem.decode(cert) );
            // MD5 hex is 32 characters, so substring(24) keeps the last 8 hex characters, which
            // are the last 4 digest bytes.
            String hash = MD5String(x509.getSubjectDn()).substring(24);
            // Reverses the byte order of those 4 bytes. For example "a1b2c3d4" becomes "d4c3b2a1".
            // The result is the base name of both the .cert and .priv files.
            String name = hash.substring(6, 8) + hash.substring(4, 6) + hash.substring(2, 4) + hash.substring(0, 2);

            File    file = new File(path);
            // mkdirs failure is caught by the directory check below, which returns false.
            if (file.exists() == false)
                file.mkdirs();
            if (file.isDirectory() == false)
                return false;
            KSUtil.saveFileAppend(path + "/" + name + ".cert", cert.getBytes(), false);
            KSUtil.saveFileAppend(path + "/" + name + ".priv", priv.getBytes(), false);
        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }

    public static boolean saveCertAndKey_ISP (String cert, String priv, Context context) throws IOException
    {
        return saveCertAndKey_ISP(cert, priv, KSCertificateLoader.getDefaultStorageRoot(context)+"/VCard",context);
    }

    /**
     * @param root 해당 root 패스를 받는다.
     * @param dn 해당 dn명으로 이루어진다.
     * @return root/USER/dn 경로
     */
    private static String makeUserDirectory(String root, String dn)
    {
        StringBuffer buffer = new StringBuffer();

        buffer.append(root);

        if (root.endsWith(File.separator) == false)
            buffer.append(File.separator);

        File rootUserPath = new File(buffer.toString());

        // An existing sub-folder matching USER in any letter case is reused as-is, so an existing
        // "user" folder is not duplicated as "USER". When root does not exist, USER is appended
        // only below without being created; the caller's mkdirs creates it.
        if (rootUserPath.exists() && rootUserPath.isDirectory())
        {
            String[] paths = rootUserPath.list();

            Boolean hasUserPath = false;
            if (paths != null)
            {
                for (String path : paths)
                {
                    if(path.equalsIgnoreCase("USER"))
                    {
                        hasUserPath = true;

                        buffer.append(path);

                        break;
                    }
                }
            }

            if (!hasUserPath)
            {
                buffer.append("USER");

                File userPath = new File(buffer.toString());

                userPath.mkdirs();
            }
        }
        else
            buffer.append("USER");

        // The DN becomes a single path component under USER, so a DN containing '/' makes
        // checkPathComponent throw IllegalArgumentException. The save methods catch this and
        // return false or throw IOException.
        buffer.append(File.separator).append(checkPathComponent(dn));

        return buffer.toString();
    }

    /**
     * @param name 폴더 또는 파일 이름으로 쓰일 값
     * @return 하위 경로를 벗어나지 않는 단일 이름이면 그대로 반환
     */
    private static String checkPathComponent(String name)
    {
        // Rejects any name containing a separator, and "." or "..". This keeps a certificate
        // subject value (O, CN, DN) from escaping the directory it is appended to. An empty name
        // passes through unchanged.
        if (name.indexOf('/') >= 0 || name.indexOf(File.separatorChar) >= 0
                || name.equals(".") || name.equals(".."))
            throw new IllegalArgumentException(name);
        return name;
    }

// Filters

    private static class CertificateFilter implements FilenameFilter
    {
        @Override
        public boolean accept(File dir, String filename)
        {
            // Suffix match is case-sensitive, so ".DER" is not accepted.
            if (filename.endsWith(".der"))
                return true;

            if (filename.endsWith(".cer"))
                return true;

            if (filename.endsWith(".key"))
                return true;

            return false;
        }
    }
}
