package kr.co.welnonor.eform.util;

import java.io.File;

/**
 * 작업 폴더에서 오래된 임시 파일을 지운다.
 */
public class FileDeleteUtility {
    private final File directory;

    public FileDeleteUtility(String directory) {
        this.directory = new File(directory);
    }

    /**
     * 오늘부터 days 일 전보다 먼저 고친 파일을 지우고, 지운 파일 수를 돌려준다. 폴더가 없으면 0.
     */
    public int deleteFilesForDaysFromToday(int days) {
        File[] files = directory.listFiles();
        if (files == null) {
            return 0;
        }
        // 24L makes the product long, so large day counts cannot overflow int; 7 days is
        // 604,800,000 ms.
        long limit = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
        int deleted = 0;
        for (File file : files) {
            // Directories are skipped, and a file whose delete fails is not counted.
            if (file.isFile() && file.lastModified() < limit && file.delete()) {
                deleted++;
            }
        }
        return deleted;
    }
}
