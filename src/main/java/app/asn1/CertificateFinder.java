/*
 * Finds certificate files in NPKI and GPKI directory trees under storage roots, wraps them as
 * KeyInfo objects and narrows the result lists. loadCertificates first calls createDirectories for
 * each root so the expected tree exists. It then reads NPKI certificates from a per-vendor user
 * directory via findUserDirectory and readCertsFromDirectory, or GPKI certificates from the class2
 * and then class1 folders via readSignedCerts. In both layouts a certificate whose lowercased id
 * contains one of the vendor name strings is left out. The filter methods narrow a list by expiry,
 * display name, policy or subject name, and getStoragePath picks the root directory.
 */
package app.asn1;

import android.content.Context;
import android.os.Environment;

import com.dalleria.keystore.KeyInfo;
import com.dalleria.keystore.CertStore;
import com.dalleria.keystore.CryptoUtils;
import com.dalleria.keystore.KswException;
import com.dalleria.keystore.KswLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class CertificateFinder{
    /**
     * Keeps each certificate whose checkExpiry result is zero or greater, preserving input order;
     * negative results are dropped.
     */
    public static ArrayList<KeyInfo> filterUsable(Iterable<KeyInfo> certificates) {
        ArrayList usable = new ArrayList();

        for (KeyInfo signedCertificate : certificates) {
            if (signedCertificate.checkExpiry() > -1) {
                usable.add(signedCertificate);
            }
        }

        return usable;
    }

    /**
     * Case-insensitive exact match of the display name against each label. A null or empty label
     * array returns the same list object, not a copy, and a certificate matching two labels is
     * added twice.
     */
    public static ArrayList<KeyInfo> filterByLabel(ArrayList<KeyInfo> certificates, String[] labels) {
        if (labels != null && labels.length != 0) {
            ArrayList filtered = new ArrayList();

            for(int i = 0; i < certificates.size(); ++i) {
                KeyInfo cert = (KeyInfo)certificates.get(i);

                for(int j = 0; j < labels.length; ++j) {
                    String label = labels[j];
                    if (cert.loadDisplayName().toLowerCase().equals(label.toLowerCase())) {
                        filtered.add(cert);
                    }
                }
            }

            return filtered;
        } else {
            return certificates;
        }
    }

    /**
     * Shortcut for the storage root itself, giving a path that ends in "/".
     */
    public static String getStoragePath(String state, Context context) {
        return buildStoragePath(state, "/", context);
    }

    /**
     * Normalizes subPath to start and end with a slash, e.g. "certs" becomes "/certs/", then
     * prefixes external storage when state is "mounted" and the app's data directory for any other
     * state, including null.
     */
    public static String buildStoragePath(String state, String subPath, Context context) {
        if (!subPath.endsWith("/")) {
            subPath = subPath + "/";
        }

        if (!subPath.startsWith("/")) {
            subPath = "/" + subPath;
        }

        String path;
        if (!"mounted".equals(state)) {

            path = new StringBuilder().append(context.getApplicationInfo().dataDir).append(subPath).toString();
        } else {
            path = new StringBuilder().append(Environment.getExternalStorageDirectory().getPath()).append(subPath).toString();
        }

        return path;
    }

    /**
     * Returns an empty list for any type other than "NPKI" or "GPKI". Roots are used in order, so
     * results are grouped by root, then by vendor or class.
     */
    public static List<KeyInfo> loadCertificates(Context context, ArrayList<String> roots, String type) throws IOException {
        List<KeyInfo> certificates = new ArrayList<>();
        List certs;
        Iterator rootIterator;
        String root;
        Iterator iterator;
        String vendor;
        if (type.equals("NPKI")) {
            rootIterator = roots.iterator();

            while(rootIterator.hasNext()) {
                root = (String)rootIterator.next();
                // Creates the folder tree first, when CertStore is enabled, so later lookups under
                // this root find the expected layout.
                createDirectories(root, context);
                String[] vendors = getVendorNames();
                int vendorCount = vendors.length;

                for(int i = 0; i < vendorCount; ++i) {
                    String vendorName = vendors[i];
                    // The root is joined to the type with no separator, so a root "/sdcard/" gives
                    // "/sdcard/NPKI/" followed by the vendor name before the user folder is
                    // resolved.
                    certs = readCertsFromDirectory(findUserDirectory(root + type + "/" + vendorName));
                    // Null means the folder is missing or empty, so this vendor is skipped.
                    if (certs != null) {
                        Iterator certIterator = certs.iterator();

                        while(certIterator.hasNext()) {
                            KeyInfo cert = (KeyInfo)certIterator.next();
                            boolean excluded = false;
                            iterator = Arrays.asList(getVendorNames()).iterator();

                            while(iterator.hasNext()) {
                                vendor = (String)iterator.next();
                                if (cert.loadCertId().toLowerCase().contains(vendor)) {
                                    excluded = true;
                                }
                            }

                            if (!excluded) {
                                certificates.add(cert);
                            }
                        }
                    }
                }
            }
        } else if (type.equals("GPKI")) {
            rootIterator = roots.iterator();

            while(rootIterator.hasNext()) {
                root = (String)rootIterator.next();
                createDirectories(root, context);

                // Any exception from either class folder ends this root silently; certificates
                // already added from it stay in the list and the next root is tried.
                try {
                    // class2 is read before class1, so class2 certificates come first for each
                    // root; only those passing validate() are kept.
                    certs = readSignedCerts(root + "/" + type + "/Certificate" + "/class2");
                    if (certs != null) {
                        iterator = certs.iterator();

                        while(iterator.hasNext()) {
                            KeyInfo cert = (KeyInfo)iterator.next();
                            if (cert.validate()) {
                                boolean excluded = false;
                                String[] vendors = getVendorNames();
                                int vendorCount = vendors.length;

                                for(int i = 0; i < vendorCount; ++i) {
                                    vendor = vendors[i];
                                    if (cert.loadCertId().toLowerCase().contains(vendor)) {
                                        excluded = true;
                                    }
                                }

                                if (!excluded) {
                                    certificates.add(cert);
                                }
                            }
                        }
                    }

                    certs = readSignedCerts(root + "/" + type + "/Certificate" + "/class1");
                    if (certs != null) {
                        iterator = certs.iterator();

                        while(iterator.hasNext()) {
                            KeyInfo cert = (KeyInfo)iterator.next();
                            if (cert.validate()) {
                                boolean excluded = false;
                                String[] vendors = getVendorNames();
                                int vendorCount = vendors.length;

                                for(int i = 0; i < vendorCount; ++i) {
                                    vendor = vendors[i];
                                    if (cert.loadCertId().toLowerCase().contains(vendor)) {
                                        excluded = true;
                                    }
                                }

                                if (!excluded) {
                                    certificates.add(cert);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    new ArrayList<>();
                }
            }
        }

        return certificates;
    }

    public static List<KeyInfo> loadGpkiCertificates(Context context, ArrayList<String> roots) throws IOException {
        return loadCertificates(context, roots, "GPKI");
    }

    /**
     * Each call builds a new array, so changes made by a caller don't affect later calls; the same
     * names serve as NPKI folder names and as the exclusion list.
     */
    public static String[] getVendorNames() {
        return new String[]{"KISA", "yessign", "SignKorea", "KICA", "CrossCert", "TradeSign", "NCASign", "INIPASS"};
    }

    public static List<KeyInfo> loadNpkiCertificates(Context context, ArrayList<String> roots) throws IOException {
        return loadCertificates(context, roots, "NPKI");
    }

    /**
     * Returns the entry of path whose name equals "user" ignoring case, the last one listed if
     * several match. If none exists or the folder is missing or empty, it falls back to path +
     * "/USER" even though that may not exist.
     */
    public static String findUserDirectory(String path) {
        String userDirectory = null;
        File directory = new File(path);
        if (directory.exists() && directory.list() != null && directory.list().length > 0) {
            String[] names = directory.list();
            int count = names.length;

            for(int i = 0; i < count; ++i) {
                String name = names[i];
                if (name.equalsIgnoreCase("user")) {
                    userDirectory = directory + "/" + name;
                }
            }
        }

        if (userDirectory == null) {
            userDirectory = path + "/" + "USER";
        }

        return userDirectory;
    }

    /**
     * Does nothing unless CertStore reports enabled. mkdirs creates missing parents and its result
     * is ignored, so a failed creation only shows up later as an absent folder.
     */
    public static void createDirectories(String root, Context context) {
        if (!CertStore.isEnabled()) {
            return;
        }
        File npkiDirectory = new File(root + "/" + "NPKI");
        if (!npkiDirectory.exists()) {
            npkiDirectory.mkdirs();
        }

        String[] vendors = getVendorNames();
        int vendorCount = vendors.length;

        File directory;
        for(int i = 0; i < vendorCount; ++i) {
            String vendor = vendors[i];
            directory = new File(root + "/" + "NPKI" + "/" + vendor);
            if (!directory.exists()) {
                directory.mkdirs();
            }
        }

        directory = new File(root + "/" + "GPKI");
        if (!directory.exists()) {
            directory.mkdirs();
        }

        File certificateDirectory = new File(root + "/" + "GPKI" + "/" + "Certificate");
        if (!certificateDirectory.exists()) {
            certificateDirectory.mkdirs();
        }

        File class1Directory = new File(root + "/" + "GPKI" + "/" + "Certificate" + "/" + "class1");
        if (!class1Directory.exists()) {
            class1Directory.mkdirs();
        }

        File class2Directory = new File(root + "/" + "GPKI" + "/" + "Certificate" + "/" + "class2");
        if (!class2Directory.exists()) {
            class2Directory.mkdirs();
        }

    }

    /**
     * Case-insensitive exact match of each certificate's policy string against the issuer list;
     * null or empty issuers return the input list itself, and multiple matches add duplicates.
     */
    public static ArrayList<KeyInfo> filterByIssuer(ArrayList<KeyInfo> certificates, String[] issuers) {
        if (issuers != null && issuers.length != 0) {
            ArrayList filtered = new ArrayList();
            Iterator iterator = certificates.iterator();

            while(iterator.hasNext()) {
                KeyInfo cert = (KeyInfo)iterator.next();
                String[] values = issuers;
                int count = issuers.length;

                for(int i = 0; i < count; ++i) {
                    String issuer = values[i];
                    String policy = cert.getPolicy().toLowerCase();
                    if (policy.equals(issuer.toLowerCase())) {
                        filtered.add(cert);
                    }
                }
            }

            return filtered;
        } else {
            return certificates;
        }
    }

    /**
     * Same rules as filterByIssuer, but compares the subject name against owners.
     */
    public static ArrayList<KeyInfo> filterByOwner(ArrayList<KeyInfo> certificates, String[] owners) {
        if (owners != null && owners.length != 0) {
            ArrayList filtered = new ArrayList();
            Iterator iterator = certificates.iterator();

            while(iterator.hasNext()) {
                KeyInfo cert = (KeyInfo)iterator.next();
                String[] values = owners;
                int count = owners.length;

                for(int i = 0; i < count; ++i) {
                    String owner = values[i];
                    String subjectName = cert.getSubjectName().toLowerCase();
                    if (subjectName.equals(owner.toLowerCase())) {
                        filtered.add(cert);
                    }
                }
            }

            return filtered;
        } else {
            return certificates;
        }
    }

    /**
     * Returns null, not an empty list, when the folder is missing or has no entries, so callers
     * must check for it. Each subfolder holding signCert.der becomes one KeyInfo, with the
     * subfolder path ending in a slash.
     */
    private static List<KeyInfo> readCertsFromDirectory(String path) throws IOException {
        ArrayList found = new ArrayList();
        File directory = new File(path);
        if (!directory.exists()) {
            return null;
        } else {
            String[] names = directory.list();
            if (names != null && names.length != 0) {
                String[] entries = names;
                int count = names.length;

                for(int i = 0; i < count; ++i) {
                    String name = entries[i];
                    File entry = new File(path + "/" + name);
                    if (entry.isDirectory()) {
                        String certPath = path + "/" + name + "/" + "signCert.der";
                        if ((new File(certPath)).exists()) {
                            try {
                                byte[] certBytes = CryptoUtils.readFileBytes(certPath);
                                if (certBytes != null && certBytes.length != 0) {
                                    KeyInfo cert = new KeyInfo(certBytes, path + "/" + name + "/");
                                    // Only certificates that validate and match their owner are
                                    // kept; a KswException from reading or parsing is logged and
                                    // that subfolder is skipped.
                                    boolean valid = cert.validate();
                                    if (valid && cert.matchesOwner()) {
                                        found.add(cert);
                                    }
                                }
                            } catch (KswException e) {
                                KswLog.d(e);
                            }
                        }
                    }
                }

                return found;
            } else {
                return null;
            }
        }
    }

    /**
     * Unlike readCertsFromDirectory, a missing folder yields an empty vector, and an unreadable
     * listing throws so the caller's catch ends that root.
     */
    private static Vector<KeyInfo> readSignedCerts(String path) throws Exception {
        File directory = new File(path);
        Vector<KeyInfo> certs = new Vector<>();
        if (directory.exists()) {
            String[] names = directory.list();
            if (names == null) {
                throw new Exception();
            }

            for(int i = 0; i < names.length; ++i) {
                if (names[i].indexOf("_sig.cer") != -1) {
                    String certPath = path + "/" + names[i];
                    // Each "_sig.cer" file is paired with a key file of the same name ending
                    // "_sig.key", e.g. "x_sig.cer" with "x_sig.key". The key file is not checked
                    // for existence here, and a read or parse failure skips just this file.
                    String keyPath = certPath.replace("_sig.cer", "_sig.key");

                    try {
                        byte[] certBytes = CryptoUtils.readFileBytes(certPath);
                        certs.addElement(new KeyInfo(certBytes, path, certPath, keyPath));
                    } catch (Exception e) {
                    }
                }
            }
        }

        return certs;
    }
}
