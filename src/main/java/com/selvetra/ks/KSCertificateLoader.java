package com.selvetra.ks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Holds only static helpers; SDCARD_ROOT, used throughout for the external root, is inherited from
 * the KSCertificateDirectory interface, since no other declaration of it is in scope.
 */
public class KSCertificateLoader implements KSCertificateDirectory {

	public KSCertificateLoader() {

	}

	/**
	 * Concatenates the .cert certificates of each given directory in array order; a directory that
	 * is missing, unlistable or empty contributes nothing, but an exception from reading, decoding
	 * or constructing any one certificate propagates and aborts the whole list. The context
	 * argument is not used here.
	 */
	public static Vector<KSCertificate> getISPCertificateList(Context context,
			String[] dirs) throws IOException, KSException {
		Vector<KSCertificate> vc = new Vector<KSCertificate>();

		for (String dir : dirs) {
			KSCertificate[] certs = scanISPCertDir(dir);
			if (certs != null) {
				for (KSCertificate c : certs) {
					vc.add(c);
				}
			}
		}

		return vc;
	}

	public static Vector<KSCertificate> getISPCertificateList(Context context)
			throws IOException, KSException {

		// Each branch below replaces this placeholder with a single VCard folder, under the app
		// data directory when external storage is not mounted and under SDCARD_ROOT when it is.
		String dir[] = { "" };
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String ver = context.getApplicationInfo().dataDir + "/VCard/";
			dir = new String[] { ver };
		} else if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String ver = SDCARD_ROOT + "/VCard/";
			dir = new String[] { ver };
		}

		return getISPCertificateList(context, dir);

	}

	/**
	 * Returns null, not an empty array, for a missing, unlistable or empty directory, and the
	 * caller checks for that. Any name containing ".cert" is taken, not only a suffix: "a.cert"
	 * pairs with src + "/a.priv", and every occurrence is replaced, so "a.cert.cert" maps to
	 * "a.priv.priv". Names without ".cert", including the .priv files, are skipped.
	 */
	private static KSCertificate[] scanISPCertDir(String src)
			throws IOException, KSException {
		String[] filenames = (new File(src)).list();

		if (filenames == null)
			return null;

		if (filenames.length == 0)
			return null;

		byte[] c;
		Vector<KSCertificate> vc = new Vector<KSCertificate>();
		for (int i = 0; i < filenames.length; i++) {
			if (filenames[i].contains(".cert")) {
				c = KSUtil.readFile(src + "/" + filenames[i]);

				// The file bytes become a String in the platform default charset before PEM
				// decoding; the owning directory recorded is src itself, not a per-certificate
				// folder.
				KSCertificate kc = new KSCertificate(KSPem.decode(new String(c)), src, src + "/"
						+ filenames[i], src + "/"
						+ filenames[i].replace(".cert", ".priv"));

				vc.add(kc);

			}
		}

		// Copies the collected certificates into an array in directory-listing order, an order
		// File.list does not guarantee.
		KSCertificate[] result = new KSCertificate[vc.size()];
		for (int t = 0; t < vc.size(); t++) {
			result[t] = vc.get(t);
		}

		return result;
	}

	/* ************************************ */
	public static Vector<KSCertificate> cnCertFilter(
			Vector<KSCertificate> certs, String cn) throws KSException {
		// Keeps certificates whose issuer CN equals any '|'-separated name, ignoring case, so cn
		// "yessign|KICA" keeps an issuer CN of "YESSIGN". A null or empty cn returns the same
		// Vector object, not a copy. A certificate is appended once per matching entry, so
		// "KICA|kica" adds a KICA certificate twice.
		Vector<KSCertificate> vc = new Vector<KSCertificate>();
		if (cn == null || cn.equals(""))
			return certs; // 필터링 할 필요 null 값이면
		String[] cns = cn.split("\\|");

		// split never returns null; an input made only of separators, such as "|", yields a
		// zero-length array because trailing empty strings are dropped, and the result is then
		// empty.
		if (cns == null || cns.length == 0)
			return vc;

		for (int i = 0; i < certs.size(); i++) {
			KSCertificate kc = certs.get(i);
			for (int c = 0; c < cns.length; c++) {
				if (kc.getIssuerCn().toLowerCase()
						.equals(cns[c].toLowerCase())) {
					vc.add(kc);
				}
			}
		}
		return vc;
	}

	/**
	 * Same matching as the Vector overload, but a null or empty cn yields a new empty list rather
	 * than the input, and matches always go into a new ArrayList.
	 */
	public static Iterable<KSCertificate> cnCertFilter(
			Iterable<KSCertificate> certs, String cn) {
		List<KSCertificate> list = new ArrayList<KSCertificate>();

		if ("".equals(cn)) {
			return list;
		}

		if (cn == null) {
			return list;
		}

		String[] cns = cn.split("\\|");

		if (cns == null || cns.length == 0) {
			return list;
		}

		for (KSCertificate kc : certs) {
			for (int c = 0; c < cns.length; c++) {
				if (kc.getIssuerCn().toLowerCase()
						.equals(cns[c].toLowerCase())) {
					list.add(kc);
				}
			}
		}

		return list;
	}

	/**
	 * Matches the whole issuer DN string against each '|'-separated entry, ignoring case only:
	 * there is no trimming or DN normalisation, so "cn=a, o=b" does not match "cn=a,o=b". A null
	 * or empty issuer_dn gives an empty list.
	 */
	public static Iterable<KSCertificate> issuerCertFilter(
			Iterable<KSCertificate> certs, String issuer_dn) {
		List<KSCertificate> list = new ArrayList<KSCertificate>();
		if ("".equals(issuer_dn)) {
			return list;
		}

		if (issuer_dn == null) {
			return list;
		}

		String[] dns = issuer_dn.split("\\|");

		if (dns == null || dns.length == 0) {
			return list;
		}

		for (KSCertificate kc : certs) {
			for (int c = 0; c < dns.length; c++) {
				if (kc.getIssuerDn().toLowerCase().equals(dns[c].toLowerCase())) {
					list.add(kc);
				}
			}
		}

		return list;
	}

	/**
	 * Vector form: a null or empty issuer_dn returns the input Vector itself, unfiltered, while a
	 * string of only '|' characters returns an empty Vector.
	 */
	public static Vector<KSCertificate> issuerCertFilter(
			Vector<KSCertificate> certs, String issuer_dn) throws KSException {
		Vector<KSCertificate> vc = new Vector<KSCertificate>();
		if (issuer_dn == null || issuer_dn.equals("")) {
			return certs; // 필터링 할 필요 null 값이면
		}

		String[] dns = issuer_dn.split("\\|");
		if (dns == null || dns.length == 0) {
			return vc;
		}

		for (int i = 0; i < certs.size(); i++) {
			KSCertificate kc = certs.get(i);
			for (int c = 0; c < dns.length; c++) {
				if (kc.getIssuerDn().toLowerCase()
						.equals(dns[c].toLowerCase())) {
					vc.add(kc);
				}
			}
		}

		return vc;
	}

	/**
	 * Keeps certificates whose getOID value equals one of the '|'-separated entries, ignoring
	 * case; a null or empty oids gives an empty list.
	 */
	public static Iterable<KSCertificate> policyOidCertFilter(
			Iterable<KSCertificate> certs, String oids) {
		List<KSCertificate> list = new ArrayList<KSCertificate>();
		if ("".equals(oids)) {
			return list;
		}

		if (oids == null) {
			return list;
		}

		String[] dns = oids.split("\\|");

		if (dns == null || dns.length == 0) {
			return list;
		}

		for (KSCertificate kc : certs) {
			for (int c = 0; c < dns.length; c++)
				if (kc.getOID().toLowerCase().equals(dns[c].toLowerCase())) {
					list.add(kc);
				}
		}

		return list;
	}

	/**
	 * Vector counterpart: a null or empty oids returns the input unchanged, and each matching
	 * entry appends the certificate again, as in the other filters.
	 */
	public static Vector<KSCertificate> policyOidCertFilter(
			Vector<KSCertificate> certs, String oids) throws KSException {
		Vector<KSCertificate> vc = new Vector<KSCertificate>();
		if (oids == null || oids.equals(""))
			return certs; // 필터링 할 필요 null 값이면
		String[] dns = oids.split("\\|");

		if (dns == null || dns.length == 0)
			return vc;

		for (int i = 0; i < certs.size(); i++) {
			KSCertificate kc = certs.get(i);
			for (int c = 0; c < dns.length; c++)
				if (kc.getOID().toLowerCase().equals(dns[c].toLowerCase()))
					vc.add(kc);
		}
		return vc;
	}

	/**
	 * Drops certificates for which isExpired reports true and preserves order; a null input gives
	 * a new empty Vector, never null.
	 */
	public static Vector<KSCertificate> FilterByExpiredTime(
			Vector<KSCertificate> certs) {
		Vector<KSCertificate> vc = new Vector<KSCertificate>();
		if (certs == null)
			return vc; // 필터링 할 필요 null 값이면

		for (int i = 0; i < certs.size(); i++) {
			if (certs.get(i).isExpired() == false) {
				vc.add(certs.get(i));
			}
		}
		return vc;
	}

	/**
	 * This Iterable form has no null guard, so a null certs argument throws NullPointerException
	 * from the for-each loop.
	 */
	public static Iterable<KSCertificate> FilterByExpiredTime(
			Iterable<KSCertificate> certs) {
		List<KSCertificate> list = new ArrayList<KSCertificate>();

		for (KSCertificate kc : certs) {
			if (kc.isExpired() == false) {
				list.add(kc);
			}
		}

		return list;
	}

	/**
	 * Collects at most one certificate per issuer name: the signCert.der lying directly in each
	 * NPKI/<issuer> folder under the default storage root. Issuers without that file are left out,
	 * so the result holds between zero and seven entries. initDir runs first so that every issuer
	 * folder exists.
	 */
	@SuppressLint("SdCardPath") 
	public static Vector<KSCertificate> getRootCertificateList(Context context) {

		Vector<KSCertificate> vc = new Vector<KSCertificate>();

		// makePath starts from "" and inserts "/" before each part, so an absolute root such as
		// "/r" becomes "//r/NPKI"; java.io.File collapses the doubled slash when it resolves the
		// path.
		String roots = makePath(getDefaultStorageRoot(context), "NPKI");
		initDir(context);
		String[] issuers = getIssuerList();
		for (String iss : issuers) {
			KSCertificate c = scanCACertDir(roots + "/" + iss);
			if (c != null) {
				vc.addElement(c);
			}
		}

		return vc;
	}



	/**
	 * Runs the same steps as getRootCertificateList and builds its list the same way.
	 */
	public static Vector<KSCertificate> getCACertificateList(Context context) {

		Vector<KSCertificate> vc = new Vector<KSCertificate>();

		String roots = makePath(getDefaultStorageRoot(context), "NPKI");

		initDir(context);
		String[] issuers = getIssuerList();
		for (String iss : issuers) {
			KSCertificate c = scanCACertDir(roots + "/" + iss);
			if (c != null) {
				vc.addElement(c);
			}
		}

		return vc;
	}



	/**
	 * 공동 인증서 폴더(NPKI) 전체 스캔
	 * 
	 * @param context
	 * @throws KSException
	 */
	public static Vector<KSCertificate> getUserCertificateList(Context context)
			throws KSException {

		// vc is the result, and r and r2 each hold one folder's scan before it is appended. The
		// order is fixed: external NPKI folders first, then the app data NPKI folders.
		// getUserCertificate returns indices into that order.
		Vector<KSCertificate> vc = new Vector<KSCertificate>();
		Vector<KSCertificate> r = new Vector<KSCertificate>();
		Vector<KSCertificate> r2 = new Vector<KSCertificate>();

		// With external storage mounted, both the SD card tree and the app data tree are scanned;
		// otherwise only the app data tree is.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                initDir(SDCARD_ROOT, context);
                File user_file = new File(SDCARD_ROOT + "/NPKI");		
				// initDir has just created the NPKI directory; if it can't be listed, nothing is found
				// there.
				String user_file_list[] = user_file.list();
				if (user_file_list == null)
					user_file_list = new String[0];
				for (int i = 0; i < user_file_list.length; i++) {
					try {
						// Each NPKI entry, whether an issuer folder or a stray file, is turned
						// into its USER subfolder path, and makeUserDirectory creates that
						// subfolder inside any existing folder that lacks one.
						String cdir = makeUserDirectory(SDCARD_ROOT + "/NPKI/" + user_file_list[i]);
						r = scanUserCertDir(cdir);
						for (int j = 0; j < r.size(); j++) {
							vc.addElement(r.elementAt(j));
						}
					} catch (Exception e) {
						r = new Vector<KSCertificate>();
					}
				}
			} else {
				throw new KSException("Error : No Certificate Saving Place");
			}

			// The app data tree is scanned the same way, and initDir first makes sure its NPKI
			// folder and issuer subfolders exist.
			File file2 = new File(context.getApplicationInfo().dataDir + "/NPKI");
            initDir(context.getApplicationInfo().dataDir, context);

			String[] filenames = file2.list();
			if (filenames == null)
				filenames = new String[0];
			for (int i = 0; i < filenames.length; i++) {
				try {
					String cdir = makeUserDirectory(context.getApplicationInfo().dataDir + "/NPKI/" + filenames[i]);
					r2 = scanUserCertDir(cdir);

					for (int j = 0; j < r2.size(); j++) {
						vc.addElement(r2.elementAt(j));
					}
				} catch (Exception e) {
					r2 = new Vector<KSCertificate>();
				}
			}

		} else {
            // Without mounted external storage, only the app data directory is prepared and
            // scanned.
            initDir(context.getApplicationInfo().dataDir, context);

			File path = new File(context.getApplicationInfo().dataDir + "/NPKI");
			String[] filenames = path.list();
			if (filenames == null)
				filenames = new String[0];

			for (int i = 0; i < filenames.length; i++) {
				try {
					String cdir = makeUserDirectory(context.getApplicationInfo().dataDir + "/NPKI/"	+ filenames[i]);
					r = scanUserCertDir(cdir);

					for (int j = 0; j < r.size(); j++) {
						vc.addElement(r.elementAt(j));
					}
				} catch (Exception e) {
					r = new Vector<KSCertificate>();
				}
			}
		}

		return vc;
	}

    /**
     * 공동 인증서 폴더(NPKI) 전체 스캔
     *
     * @param context
     * @throws KSException
     */
    public static Vector<KSCertificate> getUserCertificateListWithGpki(Context context)
            throws KSException {

        // Adds GPKI class2 certificates to the getUserCertificateList scan. When mounted, the
        // order is SD NPKI, SD GPKI, app NPKI, app GPKI; otherwise it is app NPKI then app GPKI.
        // Each scan's failure is swallowed independently.
        Vector<KSCertificate> vc = new Vector<KSCertificate>();
        Vector<KSCertificate> r = new Vector<KSCertificate>();
        Vector<KSCertificate> r2 = new Vector<KSCertificate>();

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                initDir(SDCARD_ROOT, context);
                File user_file = new File(SDCARD_ROOT + "/NPKI");
                String user_file_list[] = user_file.list();
                if (user_file_list == null)
                    user_file_list = new String[0];
                for (int i = 0; i < user_file_list.length; i++) {
                    try {
                        String cdir = makeUserDirectory(SDCARD_ROOT + "/NPKI/"
                                + user_file_list[i]);
                        r = scanUserCertDir(cdir);
                        for (int j = 0; j < r.size(); j++) {
                            vc.addElement(r.elementAt(j));
                        }
                    } catch (Exception e) {
                        r = new Vector<KSCertificate>();
                    }
                }

                // 일반 gpki 인증서
                try {
                    // GPKI class2 is scanned as a flat folder of *_sig.cer files, so it goes
                    // through scanGpkiUserCertDir without makeUserDirectory.
                    r2 = scanGpkiUserCertDir(SDCARD_ROOT
                            + "/GPKI/Certificate/class2");
                    for (int j = 0; j < r2.size(); j++) {
                        vc.addElement(r2.elementAt(j));
                    }
                } catch (Exception e) {
                    r2 = new Vector<KSCertificate>();
                }
            } else {
                throw new KSException("Error : No Certificate Saving Place");
            }

            File file2 = new File(context.getApplicationInfo().dataDir + "/NPKI");
            // The app data NPKI tree is prepared and scanned only if its NPKI folder already
            // exists, so this branch never creates that folder.
            if (file2.exists()) {
                initDir(context.getApplicationInfo().dataDir, context);

                String[] filenames = file2.list();
                if (filenames == null)
                    filenames = new String[0];
                for (int i = 0; i < filenames.length; i++) {
                    try {
                        String cdir = makeUserDirectory(context.getApplicationInfo().dataDir + "/NPKI/" + filenames[i]);
                        r2 = scanUserCertDir(cdir);

                        for (int j = 0; j < r2.size(); j++) {
                            vc.addElement(r2.elementAt(j));
                        }
                    } catch (Exception e) {
                        r2 = new Vector<KSCertificate>();
                    }
                }
            }

            File file = new File(context.getApplicationInfo().dataDir + "/GPKI/Certificate/class2");
            if (file.exists()) {
                try {
                    r = scanGpkiUserCertDir(context.getApplicationInfo().dataDir
                            + "/GPKI/Certificate/class2");
                    for (int j = 0; j < r.size(); j++) {
                        vc.addElement(r.elementAt(j));
                    }
                } catch (Exception e) {
                    r = new Vector<KSCertificate>();
                }
            }

        } else {
            // With no external storage, initDir creates both the NPKI and GPKI skeletons under the
            // app data directory, so the GPKI scan below finds an existing, possibly empty,
            // folder.
            initDir(context.getApplicationInfo().dataDir, context);

            File path = new File(context.getApplicationInfo().dataDir
                    + "/NPKI");

            String[] filenames = path.list();
            if (filenames == null)
                filenames = new String[0];

            for (int i = 0; i < filenames.length; i++) {
                try {
                    String cdir = makeUserDirectory(context.getApplicationInfo().dataDir
                            + "/NPKI/" + filenames[i]);
                    r = scanUserCertDir(cdir);

                    for (int j = 0; j < r.size(); j++) {
                        vc.addElement(r.elementAt(j));
                    }
                } catch (Exception e) {
                    r = new Vector<KSCertificate>();
                }
            }

            // 일반 gpki 인증서
            try {
                r2 = scanGpkiUserCertDir(context.getApplicationInfo().dataDir
                        + "/GPKI/Certificate/class2");
                for (int j = 0; j < r2.size(); j++) {
                    vc.addElement(r2.elementAt(j));
                }
            } catch (Exception e) {
                r2 = new Vector<KSCertificate>();
            }
        }

        return vc;
    }

    /**
     * 공동 인증서 폴더(NPKI) 전체 스캔
     *
     * @param certPath
     * @throws KSException
     */
    public static Vector<KSCertificate> getUserCertificateListWithGpki(String certPath, Context context) throws KSException {

        // Scans one caller-chosen root: the USER subfolders of its NPKI entries first, then its
        // GPKI/Certificate/class2 files, after initDir has built the skeleton under certPath.
        // context is only passed through to initDir.
        Vector<KSCertificate> vc = new Vector<KSCertificate>();
        Vector<KSCertificate> r = new Vector<KSCertificate>();
        Vector<KSCertificate> r2 = new Vector<KSCertificate>();

        // NPKI Directory
        initDir(certPath, context);
        File npkiDir = new File(certPath + "/NPKI");
        String filenames[] = npkiDir.list();
        if (filenames == null)
            filenames = new String[0];
        for (int i = 0; i < filenames.length; i++) {
            try {
                String cdir = makeUserDirectory(certPath + "/NPKI/"	+ filenames[i]);
                r = scanUserCertDir(cdir);
                for (int j = 0; j < r.size(); j++) {
                    vc.addElement(r.elementAt(j));
                }
            } catch (Exception e) {
                r = new Vector<KSCertificate>();
            }
        }

        // GPKI Directory
        try {
            r2 = scanGpkiUserCertDir(certPath + "/GPKI/Certificate/class2");
            for (int j = 0; j < r2.size(); j++) {
                vc.addElement(r2.elementAt(j));
            }
        } catch (Exception e) {
            r2 = new Vector<KSCertificate>();
        }

        return vc;
    }

	/**
	 * 공동 인증서 폴더(GPKI) 전체 스캔
	 * 
	 * @param context
	 * @throws KSException
	 */
	public static Vector<KSCertificate> getGpkiUserCertificateList(Context context)
			throws KSException {

		// Only GPKI class2 folders are scanned, and initDir is never called here, so a missing
		// folder yields nothing instead of being created. When mounted, the SD card folder comes
		// first, then the app data folder if it exists; otherwise only the app data folder is
		// scanned.
		Vector<KSCertificate> vc = new Vector<KSCertificate>();
		Vector<KSCertificate> r2 = new Vector<KSCertificate>();

		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 일반 gpki 인증서
			try {
				r2 = scanGpkiUserCertDir(context.getApplicationInfo().dataDir
						+ "/GPKI/Certificate/class2");
				for (int j = 0; j < r2.size(); j++) {
					vc.addElement(r2.elementAt(j));
				}
			} catch (Exception e) {
				r2 = new Vector<KSCertificate>();
			}
		} else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 일반 gpki 인증서
			try {
				r2 = scanGpkiUserCertDir(SDCARD_ROOT + "/GPKI/Certificate/class2");
				for (int j = 0; j < r2.size(); j++) {
					vc.addElement(r2.elementAt(j));
				}
			} catch (Exception e) {
				r2 = new Vector<KSCertificate>();
			}

			File file = new File(context.getApplicationInfo().dataDir + "/GPKI/Certificate/class2");
			if (file.exists()) {
				try {
					r2 = scanGpkiUserCertDir(context.getApplicationInfo().dataDir
							+ "/GPKI/Certificate/class2");
					for (int j = 0; j < r2.size(); j++) {
						vc.addElement(r2.elementAt(j));
					}
				} catch (Exception e) {
					r2 = new Vector<KSCertificate>();
				}
			}
		}
		return vc;
	}

	/**
	 * 특정 사용자의 인증서 정보를 반환한다.
	 * 
	 * @param cert
	 *            인증서 정보
	 * @param context
	 * @return 사용자 인증서 정보(인증서 목록의 일련번호)
	 * @exception KSException
	 */
	public static int getUserCertificate(String cert, Context context)
			throws UnsupportedEncodingException, KSException {
		// The returned int is either an index into the list getUserCertificateList builds or
		// KSException.FAIL_CERT_INVALID_INPUT. The index identifies the same certificate only as
		// long as the storage folders are unchanged when that list is rebuilt.
		if (cert == null) {
			return KSException.FAIL_CERT_INVALID_INPUT;
		}

		// Subject DNs are compared after lowercasing and trimming both sides, so " CN=A " matches
		// "cn=a", and the first match wins when several certificates share a DN.
		Vector<KSCertificate> certs = getUserCertificateList(context); // 공동 인증서
		for (int i = 0; i < certs.size(); i++) {
			if (((KSCertificate) (certs.elementAt(i)))
					.getSubjectDn().toLowerCase().trim().equals(
							cert.toLowerCase().trim())) {
				return i;
			}
		}

		return KSException.FAIL_CERT_INVALID_INPUT;
	}

	/**
	 * Returns null when src/signCert.der is missing or when the KSCertificate constructor throws;
	 * the literal text "null" is recorded as the key path. A read failure is only printed, and
	 * construction then proceeds with certSigned still null.
	 */
	private static KSCertificate scanCACertDir(String src) {
		KSCertificate c = null;
		byte[] certSigned = null;
		String pathCertificate = src + "/signCert.der";

		File fileCertificate = new File(pathCertificate);
		if (!fileCertificate.exists())
			return c;

		try {
			certSigned = KSUtil.readFile(pathCertificate);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			c = new KSCertificate(certSigned, src, pathCertificate, "null");
		} catch (KSException e) {
			e.printStackTrace();
		}

		return c;
	}

	/**
	 * Treats every entry of src as a certificate folder holding signCert.der and signPri.key, e.g.
	 * src/cn=x/signCert.der, and silently skips an entry whose certificate cannot be read or
	 * parsed. A missing src or a plain file returns an empty Vector, but an existing directory
	 * that cannot be listed throws, and every caller catches that.
	 */
	private static Vector<KSCertificate> scanUserCertDir(String src) throws Exception {
		File dir = new File(src);
		byte[] certSigned = null;

		String fileList[] = null;
		Vector<KSCertificate> get = new Vector<KSCertificate>();

		if (!dir.exists() || !dir.isDirectory())
			return get;

		fileList = dir.list();
		if (fileList == null)
			throw new Exception();

		for (String file : fileList) {
			String dirFile = src + "/" + file;
			try {
				String pathCertificate, pathPrikey;

				pathCertificate = dirFile + "/signCert.der";
				pathPrikey = dirFile + "/signPri.key";

				certSigned = KSUtil.readFile(pathCertificate);
				get.addElement(new KSCertificate(certSigned, dirFile, pathCertificate, pathPrikey));
			} catch (Exception e) {
			}
		}

		return get;
	}

	/**
	 * Takes only names containing "_sig.cer" and derives the key path by replacing that text, so
	 * "abc_sig.cer" pairs with "abc_sig.key". The recorded directory is src, not a per-certificate
	 * folder. A missing folder yields an empty Vector, while an existing path that File.list
	 * cannot list, such as a plain file, throws.
	 */
	private static Vector<KSCertificate> scanGpkiUserCertDir(String src) throws Exception {
        File dir = new File(src);
        byte[] certSigned = null;

        String fileList[] = null;
        Vector<KSCertificate> get = new Vector<KSCertificate>();

        if (!dir.exists())
            return get;

        fileList = dir.list();
        if (fileList == null)
            throw new Exception();

        for (String file : fileList) {
            if (file.indexOf("_sig.cer") == -1)// _sig.cer 존재 하지 않을 때
                continue;
            String dirFile = src + "/" + file;

            String pathCertificate, pathPrikey;
            pathCertificate = dirFile;
            pathPrikey = pathCertificate.replace("_sig.cer", "_sig.key");

            try {
                certSigned = KSUtil.readFile(pathCertificate);
                get.addElement(new KSCertificate(certSigned, src, pathCertificate, pathPrikey));
            } catch (Exception e) {
            }
        }
        return get;
    }

	/**
	 * Builds the folder layout the scanners expect under path: NPKI with one subfolder per name
	 * from getIssuerList, plus GPKI/Certificate/class1 and class2. Existing folders are left
	 * alone, so repeated calls are harmless. mkdirs results are ignored, so a folder that cannot
	 * be created stays absent and later listings come back empty or null.
	 */
	static void initDir(String path, Context context) {
		File npkiFile = null;
		File gpkiFile = null;
		String[] issuers = getIssuerList();
		File[] issuerDirs = new File[issuers.length];

		npkiFile = new File(path + "/NPKI");
		if (!npkiFile.exists())
			npkiFile.mkdirs();

		for (int i = 0; i < issuers.length; i++) {
			issuerDirs[i] = new File(path + "/NPKI/" + issuers[i]);
			if (!issuerDirs[i].exists())
				issuerDirs[i].mkdirs();
		}

		gpkiFile = new File(path + "/GPKI");
		if (!gpkiFile.exists())
			gpkiFile.mkdirs();

		gpkiFile = new File(path + "/GPKI/Certificate");
		if (!gpkiFile.exists())
			gpkiFile.mkdirs();

		gpkiFile = new File(path + "/GPKI/Certificate/class1");
		if (!gpkiFile.exists())
			gpkiFile.mkdirs();

		gpkiFile = new File(path + "/GPKI/Certificate/class2");
		if (!gpkiFile.exists())
			gpkiFile.mkdirs();
	}

	/**
	 * node is normalised to start and end with "/", so "certs" becomes "/certs/" and "/" stays
	 * "/". Only a location equal to Environment.MEDIA_MOUNTED selects external storage; any other
	 * string, such as the "app" that callers pass, selects the app data directory.
	 */
	public static String getAbsolutePath(String location, String node, Context context) {

		String tempLocation = node;

		if (!tempLocation.endsWith("/"))
			tempLocation = tempLocation + "/";

		if (!tempLocation.startsWith("/"))
			tempLocation = "/" + tempLocation;

		if (!(Environment.MEDIA_MOUNTED.equals(location))) {
			return context.getApplicationInfo().dataDir + tempLocation;
		} else {
			return Environment.getExternalStorageDirectory().getPath() + tempLocation;
		}
	}

	/**
	 * Returns the storage root itself with a trailing slash, e.g. dataDir + "/".
	 */
	public static String getAbsolutePath(String location, Context context) {
		return getAbsolutePath(location, "/", context);
	}

	public static Iterable<KSCertificate> getCertificateListfromApp(
			Context context) throws KSException, IOException {
		// Passing "app" selects the app data directory, and the node ends with "/", so the scan
		// paths built later contain a doubled slash.
		String[] node = { getAbsolutePath("app", context) };
		return getCertificateList(context, node);
	}

	public static Iterable<KSCertificate> getCertificateListfromSDCard(
			Context context) throws KSException, IOException {
		String[] node = { getAbsolutePath(Environment.MEDIA_MOUNTED, context) };
		return getCertificateList(context, node);
	}

	public static Iterable<KSCertificate> getCertificateList(Context context,
			String[] nodes) throws KSException, IOException {
		return getCertificateList(context, nodes, "NPKI");
	}

	public static Iterable<KSCertificate> getCertificateListfromAppWithGpki(
			Context context) throws KSException, IOException {
		String[] node = { getAbsolutePath("app", context) };
		return getCertificateListWithGpki(context, node);
	}

	public static Iterable<KSCertificate> getCertificateListfromAppWithGpki(
			Context context, String paths) throws KSException, IOException {
		// paths is appended after the trailing slash from getAbsolutePath, so "sub" scans dataDir
		// + "/sub".
		String[] node = {getAbsolutePath("app", context) + paths};
		return getCertificateListWithGpki(context, node);
	}

	public static Iterable<KSCertificate> getCertificateListfromSDCardWithGpki(
			Context context) throws KSException, IOException {
		String[] node = { getAbsolutePath(Environment.MEDIA_MOUNTED, context) };
		return getCertificateListWithGpki(context, node);
	}

	public static Iterable<KSCertificate> getCertificateListWithGpki(
			Context context, String[] nodes) throws KSException, IOException {
		List<KSCertificate> ret = new ArrayList<KSCertificate>();

		// NPKI certificates are listed before GPKI ones. Both calls run initDir on every node, so
		// the second call finds the folders already present.
		Iterable<KSCertificate> npkiList = getCertificateList(context, nodes, "NPKI");
		Iterable<KSCertificate> gpkiList = getCertificateList(context, nodes, "GPKI");

		for (KSCertificate certificate : npkiList) {
			ret.add(certificate);
		}

		for (KSCertificate certificate : gpkiList) {
			ret.add(certificate);
		}

		return ret;
	}

	/**
	 * kind selects the layout: "NPKI" scans each issuer folder recursively, "GPKI" scans the flat
	 * class2 folder, and any other value returns an empty list without touching the disk. Only
	 * certificates passing isValidFormat are returned.
	 */
	public static Iterable<KSCertificate> getCertificateList(Context context, String[] nodes
			, String kind) throws KSException, IOException {

		List<KSCertificate> ret = new ArrayList<KSCertificate>();

		// Compares by content, so a kind string built at runtime matches too.
		if("NPKI".equals(kind))
		{
			for (String node : nodes) {
				initDir(node, context);

				String[] issuers = getIssuerList();
				for (String issuer : issuers) {
					// scanPath ends with "/" and scanCertDir adds another, e.g.
					// "/r/NPKI/yessign//USER"; File normalises that path when resolving it.
					String scanPath = node + "/" + kind + "/" + issuer + "/";
			
					// null means the issuer folder is missing, unlistable or empty, and that
					// folder is simply skipped.
					List<KSCertificate> certList = scanCertDir(scanPath);
					if (certList != null) {
						for (KSCertificate cert : certList) {
							if (cert.isValidFormat())
								ret.add(cert);
						}
					}
				}
			}
		}
		else if("GPKI".equals(kind))
		{
			for (String node : nodes) {
				initDir(node, context);

				// A failure in one node's GPKI folder is printed, and the loop continues with the
				// next node.
				try {
					String dir = node + "/" + kind + "/Certificate/class2";
					List<KSCertificate> vc2 = scanGpkiUserCertDir(dir);

					if (vc2 != null) {
						for (KSCertificate cert : vc2) {
							if (cert.isValidFormat())
								ret.add(cert);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Vector<KSCertificate> vc2 = new Vector<KSCertificate>();
				}
			}
		}

		return ret;
	}

	/**
	 * Vector form of getCertificateList: an IOException becomes KSException.FAIL_MAKECERTLIST,
	 * while a KSException passes through unchanged.
	 */
	public static Vector<KSCertificate> getCertificateListAsVector(Context ctx,
			String[] paths) throws KSException {

		try {
			Iterable<KSCertificate> list = getCertificateList(ctx, paths);
			return IterableToVector(list);
		} catch (IOException e) {
			throw new KSException(KSException.FAIL_MAKECERTLIST);
		}
	}

	public static Vector<KSCertificate> getCertificateListfromAppAsVector(
			Context context) throws KSException {
		try {
			String[] node = { getAbsolutePath("app", context) };
			return IterableToVector(getCertificateList(context, node));
		} catch (IOException e) {
			throw new KSException(KSException.FAIL_MAKECERTLIST);
		}
	}

	public static Vector<KSCertificate> getCertificateListfromSDCardAsVector(
			Context context) throws KSException {
		try {
			String[] node = { getAbsolutePath(Environment.MEDIA_MOUNTED, context) };
			return IterableToVector(getCertificateList(context, node));
		} catch (IOException e) {
			throw new KSException(KSException.FAIL_MAKECERTLIST);
		}
	}

	/**
	 * Same conversion for the combined NPKI and GPKI listing.
	 */
	public static Vector<KSCertificate> getCertificateListWithGpkiAsVector(
			Context ctx, String[] paths) throws KSException {

		try {
			Iterable<KSCertificate> list = getCertificateListWithGpki(ctx,
					paths);
			return IterableToVector(list);
		} catch (IOException e) {
			throw new KSException(KSException.FAIL_MAKECERTLIST);
		}

	}

	public static Vector<KSCertificate> getCertificateListfromAppWithGpkiAsVector(
			Context context) throws KSException {
		try {
			String[] node = { getAbsolutePath("app", context) };
			return IterableToVector(getCertificateListWithGpki(context, node));
		} catch (IOException e) {
			throw new KSException(KSException.FAIL_MAKECERTLIST);
		}
	}

	/**
	 * getCertificateListfromAppWithGpki already builds the node from paths, so this method only
	 * converts the result and the exception type.
	 */
	public static Vector<KSCertificate> getCertificateListfromAppWithGpkiAsVector(
			Context context, String paths) throws KSException {
		try {
			return IterableToVector(getCertificateListfromAppWithGpki(context, paths));
		} catch (IOException e) {
			throw new KSException(KSException.FAIL_MAKECERTLIST);
		}
	}

	public static Vector<KSCertificate> getCertificateListfromSDCardWithGpkiAsVector(
			Context context) throws KSException {
		try {
			String[] node = { getAbsolutePath(Environment.MEDIA_MOUNTED, context) };
			return IterableToVector(getCertificateListWithGpki(context, node));
		} catch (IOException e) {
			throw new KSException(KSException.FAIL_MAKECERTLIST);
		}
	}

	/**
	 * Copies in iteration order; a null input gives an empty Vector.
	 */
	public static Vector<KSCertificate> IterableToVector(
			Iterable<KSCertificate> certs) {
		Vector<KSCertificate> v = new Vector<KSCertificate>();
		if (certs == null)
			return v;
		for (KSCertificate cert : certs) {
			v.add(cert);
		}
		return v;
	}

	/**
	 * A new array is built on each call, so callers can modify it. These seven names are used both
	 * to create the NPKI folders and, in scanCertDir, to recognise .der files lying directly in an
	 * issuer folder.
	 */
	private static String[] getIssuerList() {
		return new String[] { "KISA", "yessign", "SignKorea", "KICA",
				"CrossCert", "TradeSign", "NCASign" };
	}

	/**
	 * Walks path recursively; a missing, unlistable or empty folder yields null rather than an
	 * empty list. Subfolder results are kept if they pass isValidFormat. A file whose name
	 * contains ".der" is read unless its parent folder is an issuer folder or the name contains
	 * "kmCert". So under "/r/NPKI/yessign/", a signCert.der lying there is skipped, while
	 * ".../yessign/USER/cn=a/signCert.der" is read.
	 */
	private static List<KSCertificate> scanCertDir(String path)
			throws KSException, IOException {

		String[] filenames = (new File(path)).list();
		if (filenames == null) {
			return null; // 파일이 전혀 없는경우
		}
		if (filenames.length == 0) {
			return null; // 빈 디렉토리인 경우
		}

		File cert = null;
		List<KSCertificate> certList = new ArrayList<KSCertificate>();
		for (String filename : filenames) {
			cert = new File(path + "/" + filename); // 해당 디렉토리 인증서가 들어 있는
													// 디렉토리 읽기
			if (cert.isDirectory()) {
				List<KSCertificate> subCerts = scanCertDir(path + "/" + filename);
				if (subCerts != null)
					for (KSCertificate subCert : subCerts) {
						if (subCert.isValidFormat()) {
							certList.add(subCert);
						}
					}
			}

			// 유효하지 않은 인증서는 Pass
			if (filename.contains(".der")) {
				cert = new File(path + "/" + filename);
				// The parent name comes from File, which normalises the doubled slash in path +
				// "/" + filename, so for "/r/NPKI/yessign//signCert.der" the parent name is
				// "yessign".
				String parentDir = cert.getParentFile().getName();

				// 공동 인증서 폴더명 들어오면 패스
				boolean isAllowedPath = false;
				String[] certSavingDir = getIssuerList();
				for (String cDir : certSavingDir) {
					// With |=, a match against any issuer name marks the path as excluded; the
					// comparison is case-sensitive, so a folder named "YESSIGN" would not count.
					isAllowedPath |= parentDir.equals(cDir);
				}
				if (isAllowedPath) {
					continue; // skip to add certList
				}

				if (filename.contains("kmCert"))
					continue;

				// This two-argument constructor receives only the certificate bytes and the folder
				// path with a trailing slash.
				KSCertificate p = new KSCertificate(KSUtil.readFile(path + "/"
						+ filename), path + "/");

				if (p.isValidFormat()) {
					certList.add(p);
				}
			}
		}

		return certList;

	}

	/**
	 * Joins the parts with "/" and also puts one before the first part, so makePath("a","b") gives
	 * "/a/b". A part already ending in "/" gets no extra separator, so ("a/","b") also gives
	 * "/a/b". With no parts it returns "".
	 */
	private static String makePath(String... paths) {
		String path = "";
		for (String p : paths) {
			if (path.endsWith("/") == false)
				path += "/";
			path += p;
		}
		return path;
	}

	/**
	 * Prepares the folder layout under getDefaultStorageRoot: external storage when mounted, the
	 * app data directory otherwise.
	 */
	@SuppressLint("SdCardPath") 
	private static void initDir(Context context) {
		initDir(getDefaultStorageRoot(context), context);

	}

	/**
	 * Reads the external storage state fresh on each call, so two calls can differ if media is
	 * mounted or removed in between.
	 */
	private static boolean mounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static String getDefaultStorageRoot(Context ctx) {
		// The external branch goes through makePath, which always prefixes "/" to SDCARD_ROOT; for
		// an absolute SDCARD_ROOT, that gives a doubled leading slash.
		return mounted() ? makePath(SDCARD_ROOT) : ctx.getApplicationInfo().dataDir;

	}

	/**
	 * Returns kmDir with a trailing separator plus its USER subfolder, matched case-insensitively
	 * so an existing "User" keeps its spelling; e.g. "/r/NPKI/KICA" becomes "/r/NPKI/KICA/USER".
	 * If no such subfolder exists, it is created with mkdirs. If kmDir is missing or not a
	 * directory, kmDir plus the separator is returned and nothing is created.
	 */
	private static String makeUserDirectory(String kmDir) {
		StringBuffer forReturn = new StringBuffer();

		boolean hasUserFolder = false;
		File kmDirFile = null;
		forReturn.append(kmDir);

		if (!(kmDir.endsWith(File.separator)))
			forReturn.append(File.separator);

		kmDirFile = new File(forReturn.toString());
		if (!kmDirFile.exists() || !kmDirFile.isDirectory())
			return forReturn.toString();

		// The first entry matching "USER" in listing order is used; if the folder cannot be
		// listed, subDirs is null and a new USER folder is created.
		String[] subDirs = kmDirFile.list();
		if (subDirs != null)
			for (String subDir : subDirs) {
				if (subDir.equalsIgnoreCase("USER")) {
					hasUserFolder = true;
					forReturn.append(subDir);
					break;
				}
			}

		if (!hasUserFolder) {
			forReturn.append("USER");
			(new File(forReturn.toString())).mkdirs();
		}

		return forReturn.toString();
	}

}
