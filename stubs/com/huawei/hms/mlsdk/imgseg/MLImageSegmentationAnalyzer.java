// Stand-in for the Huawei ML Kit (com.huawei.hms.mlsdk), which no registry here serves.
// Segmentation here is plain: the background is the colour of the top-left corner, and every
// pixel close to it becomes transparent. The work runs on a background thread and the result is
// delivered through a play-services Task.
package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.huawei.hms.mlsdk.common.MLFrame;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MLImageSegmentationAnalyzer {
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();
    private static final int TOLERANCE = 24;

    public MLImageSegmentationAnalyzer(MLImageSegmentationSetting setting) {
    }

    /**
     * ML Kit returns an HMS Task here; callers get a play-services Task instead.
     */
    public Task<MLImageSegmentation> asyncAnalyseFrame(MLFrame frame) {
        return Tasks.call(EXECUTOR, () -> new MLImageSegmentation(removeBackground(frame.readBitmap())));
    }

    private static Bitmap removeBackground(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int background = pixels[0];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            if (Math.abs(Color.red(p) - Color.red(background)) <= TOLERANCE
                    && Math.abs(Color.green(p) - Color.green(background)) <= TOLERANCE
                    && Math.abs(Color.blue(p) - Color.blue(background)) <= TOLERANCE) {
                pixels[i] = Color.TRANSPARENT;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
