package app.display;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtil {

    // Throws if the file does not lie inside the given directory
    public static void checkEntryPath(File file, String dir) throws Exception {
        String dirPath = new File(dir).getCanonicalPath();
       
        String filePath = file.getCanonicalPath();
        String dirPrefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        if (!filePath.equals(dirPath) && !filePath.startsWith(dirPrefix)) {
            throw new Exception(String.format(app.strings.StringDecoderB.decode(""), dirPath));
        }
    }

    // Closes the stream if it is not null
    public static void closeInputQuietly(FileInputStream fis) {
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeOutputQuietly(FileOutputStream fos) {
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void unzip(String zipFile, String location) {
        File locationFile = new File(location);
        try {
            checkEntryPath(locationFile, location);
        }catch (Exception e) {
            e.printStackTrace();
        }
        if (!locationFile.exists()) {
            locationFile.mkdirs();
        }

        int size;
        byte[] buffer = new byte[1024];

        FileInputStream fin = null;
        ZipInputStream zin = null;
        try {
            fin = new FileInputStream(zipFile);
            zin = new ZipInputStream(fin);
            ZipEntry ze;

            while ((ze = zin.getNextEntry()) != null) {
              
                String entryName = ze.getName();
              
                File entryFile = new File(location + File.separator + entryName);
                try {
                    checkEntryPath(entryFile, location);
                }catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                File fmd = new File(entryFile.getParent());
               
                try {
                    checkEntryPath(fmd, location);
                }catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                fmd.mkdirs();
                if (ze.isDirectory()) {
                    entryFile.mkdirs();
                    continue;
                }

                FileOutputStream fout = new FileOutputStream(entryFile);
                while ((size = zin.read(buffer)) > 0) {
                    fout.write(buffer, 0, size);
                }
                fout.close();
                zin.closeEntry();
            }
            zin.closeEntry();
            zin.close();
            fin.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public static void unzipEntry(String zipFile, String location, String what) {
        File locationFile = new File(location);
        try {
            checkEntryPath(locationFile, location);
        }catch (Exception e) {
            e.printStackTrace();
        }

        if (!locationFile.exists()) {
            locationFile.mkdirs();
        }

        int size;
        byte[] buffer = new byte[1024];

        FileInputStream fin = null;
        ZipInputStream zin = null;
        try {
            fin = new FileInputStream(zipFile);
            zin = new ZipInputStream(fin);
            ZipEntry ze;

            while ((ze = zin.getNextEntry()) != null) {
                if (!ze.getName().equals(what)) {
                    continue;
                }
                File entryFile = new File(location + File.separator + what);
                

                try {
                    checkEntryPath(entryFile, location);
                }catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                File fmd = new File(entryFile.getParent());
                
                try {
                    checkEntryPath(fmd, location);
                }catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                fmd.mkdirs();

                FileOutputStream fout = new FileOutputStream(entryFile);
                while ((size = zin.read(buffer)) > 0) {
                    fout.write(buffer, 0, size);
                }
                fout.close();
                zin.closeEntry();
              }
                zin.closeEntry();
                zin.close();
                fin.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
  
}
