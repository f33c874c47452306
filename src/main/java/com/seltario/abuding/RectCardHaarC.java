/*
 * Finds a band of digits on a card in camera frames and returns it as cropped bitmaps.
 * MovePixelDetect shrinks each frame to 540 pixels wide and keeps the previous and current small
 * frames. It compares them to decide whether the scene moved. Detect reads m_curr_small_bitmap, so
 * MovePixelDetect must have run at least once before it. Detect then finds the card with a
 * color-difference integral image and Boundary_Haar, takes a strip near the card's top, and picks
 * the number row by stroke projection. Detect_contour is a separate path that builds character
 * contours from a dark, near-gray mask. When m_show_image_flag is set, intermediate images go into
 * bitmap fields that the getters return.
 */
package com.seltario.abuding;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class RectCardHaarC {

    /**
     * Result of the last MovePixelDetect call; true when at least 15% of the small frame's pixels
     * changed by more than 20 gray levels.
     */
    public boolean m_flag_move;

    /**
     * Debug copy of the contour input with red boxes drawn on the accepted number regions; it is
     * created from the first input and reused on later calls.
     */
    public Bitmap m_src_candidate_bitmap;

    public Bitmap m_small_bin_bitmap;

    /**
     * When true, the localize and detect methods render their intermediate results into the bitmap
     * fields below; when false, most of those fields keep their previous values.
     */
    public boolean m_show_image_flag = false;

    /**
     * Card search overlay, written only by CardLocalize and only when m_show_image_flag is set.
     */
    private Bitmap small_card_localize_result;

    /**
     * Overlay from NumberLocalize, written on every call of that method whatever the debug flag
     * is.
     */
    private Bitmap small_number_localize_result;

    private Bitmap m_number_bitmap;

    private Bitmap m_stroke_bitmap;

    private Bitmap m_small_gray_bitmap;

    /**
     * Previous 540-wide frame; it is replaced by the old current frame on each MovePixelDetect
     * call after the first.
     */
    private Bitmap m_old_small_bitmap;

    private Bitmap m_curr_small_bitmap;

    private Bitmap m_diff_small_bitmap;

    private ArrayList<Bitmap> m_number_bitmap_list;

    /**
     * Debug view of the widened character rectangles that NumberLocalize_contour merges into
     * number lines.
     */
    private Bitmap m_number_bin_bitmap;

    /**
     * Scores each pixel by how colored it is, as |r-g|+|g-b|+|b-r|, so gray pixels give 0 and the
     * range is 0..510. For example, r=200, g=50, b=50 gives 150+0+150=300. Alpha is ignored.
     * out_img.m_data must hold width*height values in row-major order.
     */
    void CalcColorDiff_sum(Bitmap img, DhpImage out_img){

        int height = img.getHeight(), width = img.getWidth();
        int out_data[] = out_img.m_data;
        int tmp_img[] = new int[height * width];
        img.getPixels(tmp_img, 0, width, 0, 0, width, height);

        for (int h = 0; h < height; ++h) {
            for (int w = 0; w < width; ++w) {

                int ind = h * width + w;
                int color = tmp_img[ind];
                int r = (color & 0X00FF0000) >> 16;
                int g = (color & 0X0000FF00) >> 8;
                int b = (color & 0X000000FF);
                out_data[ind] = StrictMath.abs(r - g) + StrictMath.abs(g - b) + StrictMath.abs(b - r);

            }
        }
    }

    /**
     * Builds a summed-area table with one extra leading zero row and column, so dst_data must hold
     * (height+1)*(width+1) ints. Cell (h,w) holds the sum of all inputs in rows below h and
     * columns below w. For the 2x2 input [1,2;3,4], the cells fill as 1, 3, 4, and then 4+4+3-1=10
     * at the bottom right.
     */
    void CalcIntegral(DhpImage src_img, int[] dst_data){

        int out_height = src_img.m_height + 1;
        int out_width = src_img.m_width + 1;

        int in_width = src_img.m_width;
        int[] in_data = src_img.m_data;

        // The zero border lets the recurrence below read its left, upper and diagonal neighbours
        // at h=1 or w=1 without bounds checks.
        for(int i=0; i<out_width; ++i){
            dst_data[i] = 0;
        }
        for(int i=0; i<out_height; ++i){
            dst_data[i * out_width] = 0;
        }

        for(int h=1; h<out_height; ++h){
            for(int w=1; w<out_width; ++w){
                int in_val = 0;
                in_val = in_data[(h-1) * in_width + (w-1)];
                int dst_left = h * out_width + (w - 1);
                int dst_up = (h - 1) * out_width + w;
                int dst_left_up = (h - 1) * out_width + (w - 1);
                dst_data[h * out_width + w] = in_val + dst_data[dst_left] + dst_data[dst_up] - dst_data[dst_left_up];
            }
        }
    }

    /**
     * Stores 255 minus the brightest channel, so dark pixels score high and white pixels score 0.
     */
    void CalcColorInvMax(Bitmap img, DhpImage out_img){

        int height = img.getHeight(), width = img.getWidth();
        int out_data[] = out_img.m_data;
        int tmp_img[] = new int[height * width];
        img.getPixels(tmp_img, 0, width, 0, 0, width, height);

        int r, g, b;
        int color;
        for (int h = 0; h < height; ++h) {
            for (int w = 0; w < width; ++w) {
                int ind = h * width + w;
                color = tmp_img[ind];
                // 强度极大值
                r = (color & 0X00FF0000) >> 16;
                g = (color & 0X0000FF00) >> 8;
                b = (color & 0X000000FF);

                // These two steps leave max(r,g,b) in b. For example, r=30, g=90, b=60: g stays
                // 90, then b becomes 90, and the output is 165.
                if (r > g) g = r;
                if (g > b) b = g;
                b = 255 - b;
                out_data[ind] = b;
            }
        }
    }

    /**
     * Same channel maximum as CalcColorInvMax but without the inversion, so bright pixels score
     * high.
     */
    void CalcMaxValImage(Bitmap img, DhpImage out_img){
        int height = img.getHeight(), width = img.getWidth();
        int out_data[] = out_img.m_data;
        int tmp_img[] = new int[height * width];
        img.getPixels(tmp_img, 0, width, 0, 0, width, height);

        int r, g, b;
        int color;
        for (int h = 0; h < height; ++h) {
            for (int w = 0; w < width; ++w) {
                int ind = h * width + w;
                color = tmp_img[ind];
                // 强度极大值
                r = (color & 0X00FF0000) >> 16;
                g = (color & 0X0000FF00) >> 8;
                b = (color & 0X000000FF);

                if (r > g) g = r;
                if (g > b) b = g;

                out_data[ind] = b;
            }
        }
    }

    /**
     * Per-pixel minimum channel; together with CalcMaxValImage it gives the max-min spread that
     * CalcStrokeImage uses to spot gray pixels.
     */
    void CalcMinValImage(Bitmap img, DhpImage out_img){
        int height = img.getHeight(), width = img.getWidth();
        int out_data[] = out_img.m_data;
        int tmp_img[] = new int[height * width];
        img.getPixels(tmp_img, 0, width, 0, 0, width, height);

        int r, g, b;
        int color;
        for (int h = 0; h < height; ++h) {
            for (int w = 0; w < width; ++w) {
                int ind = h * width + w;
                color = tmp_img[ind];
                // 强度极小值
                r = (color & 0X00FF0000) >> 16;
                g = (color & 0X0000FF00) >> 8;
                b = (color & 0X000000FF);

                if (r < g) g = r;
                if (g < b) b = g;

                out_data[ind] = b;
            }
        }
    }

    /**
     * Scores dark, thin vertical strokes along each row. For near-gray pixels (max-min spread
     * below 40), it sums how much brighter the brightest pixel within 10 columns to the left and
     * to the right is than the center, and clamps the sum to 0..255. For example, center 40, left
     * peak 200 and right peak 180 give 160+140=300, clamped to 255. Colored pixels get 0. The
     * first and last 10 columns are never written, and an image 20 or fewer columns wide gets no
     * scores.
     */
    void CalcStrokeImage(DhpImage max_img, DhpImage min_img, DhpImage stroke_img){

        int in_width = max_img.m_width, in_height = max_img.m_height;
        int[] max_data = max_img.m_data;
        int[] min_data = min_img.m_data;
        int[] stroke_data = stroke_img.m_data;

        int win_size = 10;
        for(int h=0; h<in_height; ++h){
            // Starting at win_size and stopping win_size short of the edge keeps ind+i inside the
            // same row for both windows.
            for(int w=win_size; w<in_width-win_size; ++w){

                int ind = h * in_width + w;
                int max_val = max_data[ind], min_val = min_data[ind];
                if(Math.abs(max_val - min_val) < 40){

                    // The -1 start is always replaced, because channel values are at least 0.
                    int left_val = -1, right_val = -1, tmp_val;
                    for(int i=-win_size; i<0; ++i){
                        tmp_val = max_data[ind + i];
                        if(tmp_val > left_val) left_val = tmp_val;
                    }
                    for(int i=1; i<=win_size; ++i){
                        tmp_val = max_data[ind + i];
                        if(tmp_val > right_val) right_val = tmp_val;
                    }

                    tmp_val = Math.max(0, Math.min(255, left_val - max_val + right_val - max_val));
                    stroke_data[ind] = tmp_val;
                }
                else{
                    stroke_data[ind] = 0;
                }
            }
        }

        // m_stroke_bitmap must already be set by the caller; each NumberLocalize variant creates
        // it just before this call.
        if(m_show_image_flag){
            for(int h=0; h<in_height; ++h){
                for(int w=0; w<in_width; ++w){
                    int ind = h * in_width + w;
                    int val = stroke_data[ind];
                    m_stroke_bitmap.setPixel(w, h, Color.argb(255, val, val, val));
                }
            }
        }
    }

    /**
     * Runs the stroke map through an integral image and tries Number_Haar bound sizes from 80 to
     * 200 in steps of 3 (41 sizes). It keeps the size and position with the highest value and
     * returns the rectangle that Number_Haar derives from them.
     */
    DhpRect NumberLocalize(Bitmap img){

        int height = img.getHeight(), width = img.getWidth();

        DhpImage max_img = new DhpImage(height, width, 1);
        CalcMaxValImage(img, max_img);

        DhpImage min_img = new DhpImage(height, width, 1);
        CalcMinValImage(img, min_img);

        m_stroke_bitmap = Bitmap.createBitmap(img);
        DhpImage stroke_img = new DhpImage(height, width, 1);
        CalcStrokeImage(max_img, min_img, stroke_img);

        int integral_data[] = new int[(height + 1) * (width + 1)];
        CalcIntegral(stroke_img, integral_data);

        Number_Haar searchHaar = new Number_Haar();
        int best_bound_size = -1;
        double best_max_val = -1;
        DhpPoint best_max_pos = new DhpPoint();

        int min_bound_size = 80;
        int max_bound_size = 200;
        int step_size = 3;
        for (int h = min_bound_size; h <= max_bound_size; h += step_size) {
            searchHaar.SetBoundSize(h);

            MaxHaarVal maxHaarVal = new MaxHaarVal();
            // Each size starts from a fresh MaxHaarVal at -10000, so a stored best_max_pos is not
            // overwritten by later iterations.
            maxHaarVal.val = -10000;
            DhpSize out_size = new DhpSize();
            out_size.width = width;
            out_size.height = height;
            // The row stride is width+1 to match the padded layout from CalcIntegral.
            searchHaar.CalcResultImg_max(integral_data, width+1, out_size, maxHaarVal);

            // A strict comparison keeps the smaller size on ties. If no size scores above -1,
            // best_bound_size stays -1 and is passed on as is.
            if (maxHaarVal.val > best_max_val) {
                best_bound_size = h;
                best_max_val = maxHaarVal.val;
                best_max_pos = maxHaarVal.pos;
            }
        }

        Number_Haar numberHaar = new Number_Haar();
        numberHaar.SetBoundSize(best_bound_size);
        numberHaar.SetBoundPos(best_max_pos);

        this.small_number_localize_result = numberHaar.ShowCurrHaar(img);
        DhpRect numberRect = numberHaar.GetNumberPos();

        return numberRect;

    }

    /**
     * Picks the 20-row band whose stroke sum is largest and pads it by 5 rows above and below,
     * clipped to the image. It spans the full width.
     */
    DhpRect NumberLocalize_projection(Bitmap img){

        int height = img.getHeight(), width = img.getWidth();
        DhpImage max_img = new DhpImage(height, width, 1);
        CalcMaxValImage(img, max_img);

        DhpImage min_img = new DhpImage(height, width, 1);
        CalcMinValImage(img, min_img);

        m_stroke_bitmap = Bitmap.createBitmap(img);
        DhpImage stroke_img = new DhpImage(height, width, 1);
        CalcStrokeImage(max_img, min_img, stroke_img);

        int projection[] = new int[height];
        for(int i=0; i<height; ++i){
            projection[i] = 0;
            for(int j=0; j<width; ++j){
                projection[i] += stroke_img.m_data[i*width + j];
            }
        }

        int max_val = -1, max_inds = -1;
        // Window starts run only to height-21, so the last possible start at height-20 is not
        // tried. With height 20 or less, the loop does not run and max_inds stays -1.
        for(int i=0; i<height-20; ++i){
            int tmp_val = 0;
            for(int j=i; j<i+20; ++j){
                tmp_val += projection[j];
            }
            if(tmp_val > max_val){
                max_val = tmp_val;
                max_inds = i;
            }
        }

        DhpRect numberRect = new DhpRect();
        numberRect.x = 0;
        numberRect.y = max_inds;
        numberRect.width = width;
        numberRect.height = 20;

        // Worked example with height 100: max_inds 3 gives y=max(0,-2)=0 and
        // height=min(28,100)-0=28. max_inds 79 gives y=74 and height=min(104,100)-74=26. With
        // max_inds -1, the band becomes the whole image, up to 24 rows.
        numberRect.y = numberRect.y - 5;
        numberRect.y = Math.max(0, numberRect.y);
        numberRect.height = Math.min(max_inds + numberRect.height + 5, height) - numberRect.y;

        return numberRect;
    }

    /**
     * Same band search as NumberLocalize_projection, but it returns the raw 20-row window with no
     * padding or clipping, so y is -1 when the image is 20 rows tall or less.
     */
    DhpRect NumberLocalize_projection_stroke(Bitmap img){

        int height = img.getHeight(), width = img.getWidth();
        DhpImage max_img = new DhpImage(height, width, 1);
        CalcMaxValImage(img, max_img);

        DhpImage min_img = new DhpImage(height, width, 1);
        CalcMinValImage(img, min_img);

        m_stroke_bitmap = Bitmap.createBitmap(img);
        DhpImage stroke_img = new DhpImage(height, width, 1);
        CalcStrokeImage(max_img, min_img, stroke_img);

        int projection[] = new int[height];
        for(int i=0; i<height; ++i){
            projection[i] = 0;
            for(int j=0; j<width; ++j){
                projection[i] += stroke_img.m_data[i * width + j];
            }
        }
        int max_val = -1, max_inds = -1;
        for(int i=0; i<height-20; ++i){
            int tmp_val = 0;
            for(int j=i; j<i+20; ++j){
                tmp_val += projection[j];
            }
            if(tmp_val > max_val){
                max_val = tmp_val;
                max_inds = i;
            }
        }

        DhpRect numberRect = new DhpRect();
        numberRect.x = 0;
        numberRect.y = max_inds;
        numberRect.width = width;
        numberRect.height = 20;

        return numberRect;
    }

    /**
     * Returns candidate number lines in img's pixel coordinates. It keeps pixels that are both
     * near-gray and darker than bin_thresh, boxes their outer contours, keeps character-shaped
     * boxes, widens and merges them, and then keeps merged regions 3 to 10 times wider than tall.
     * Any exception is printed, and the rectangles collected so far are returned.
     */
    ArrayList<DhpRect> NumberLocalize_contour(Bitmap img, int bin_thresh){
        ArrayList<DhpRect> bitmapList = new ArrayList<DhpRect>();
        try{
            int height = img.getHeight(), width = img.getWidth();
            Mat cv_rgba_Mat = new Mat();
            Utils.bitmapToMat(img, cv_rgba_Mat);
            Mat grayMat = new Mat(height, width, CvType.CV_8UC1);
            Imgproc.cvtColor(cv_rgba_Mat, grayMat, Imgproc.COLOR_RGBA2GRAY,1);

            if(m_show_image_flag){
                // 灰度图
                m_small_gray_bitmap = Bitmap.createBitmap(img);
                Mat show_gray = new Mat();
                Imgproc.cvtColor(grayMat, show_gray, Imgproc.COLOR_GRAY2BGRA);
                Utils.matToBitmap(show_gray, m_small_gray_bitmap);
                show_gray.release();
            }

            long t0 = System.currentTimeMillis();

            // 字符颜色检测
            int color_thresh = 40;
            Mat rgb_mask_Mat = new Mat(height, width, CvType.CV_8UC1);
            rgb_mask_Mat.setTo(new Scalar(0));
            List<Mat> rgb_Mats = new ArrayList<Mat>(3);
            // bitmapToMat yields RGBA, so indices 0, 1 and 2 are red, green and blue.
            Core.split(cv_rgba_Mat, rgb_Mats);
            Mat img_r = rgb_Mats.get(0);
            Mat img_g = rgb_Mats.get(1);
            Mat img_b = rgb_Mats.get(2);
            Mat img_rg = new Mat();
            Core.absdiff(img_r, img_g, img_rg);
            // THRESH_BINARY_INV maps a difference of 40 or less to 255 and anything larger to 0.
            // After the two ANDs, the mask is 255 only where all three channel pairs are within
            // 40.
            Imgproc.threshold(img_rg, img_rg, color_thresh, 255, Imgproc.THRESH_BINARY_INV);
            Mat img_gb = new Mat();
            Core.absdiff(img_g, img_b, img_gb);
            Imgproc.threshold(img_gb, img_gb, color_thresh, 255, Imgproc.THRESH_BINARY_INV);
            Mat img_br = new Mat();
            Core.absdiff(img_r, img_b, img_br);
            Imgproc.threshold(img_br, img_br, color_thresh, 255, Imgproc.THRESH_BINARY_INV);
            Core.bitwise_and(img_rg, img_gb, rgb_mask_Mat);
            Core.bitwise_and(img_br, rgb_mask_Mat, rgb_mask_Mat);
            img_r.release();
            img_g.release();
            img_b.release();
            img_rg.release();
            img_gb.release();
            img_br.release();

            long t1 = System.currentTimeMillis();

            Mat binMat = new Mat(height, width, CvType.CV_8UC1);
            // Inverted threshold: gray values at or below bin_thresh become 255, so dark text
            // becomes the foreground.
            Imgproc.threshold(grayMat, binMat, bin_thresh, 255, Imgproc.THRESH_BINARY_INV);
            Core.bitwise_and(rgb_mask_Mat, binMat, binMat);

            if(m_show_image_flag){
                m_small_bin_bitmap = Bitmap.createBitmap(img);
                Mat show_bin = new Mat();
                Imgproc.cvtColor(binMat, show_bin, Imgproc.COLOR_GRAY2BGRA);
                Utils.matToBitmap(show_bin, m_small_bin_bitmap);
                show_bin.release();
            }

            List<MatOfPoint> contours_list = new ArrayList<MatOfPoint>();
            Mat hierarchy = new Mat();
            // 轮廓提取
            Imgproc.findContours(binMat, contours_list, hierarchy, Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_NONE);
            hierarchy.release();

            Mat filterMat = new Mat(height, width, CvType.CV_8UC1);
            filterMat.setTo(new Scalar(0));
            for(int i=0; i<contours_list.size(); ++i){
                Rect rect = Imgproc.boundingRect(contours_list.get(i));
                float ratio = (float)rect.height / (float)rect.width;
                // This keeps boxes 5..100 wide and 10..100 tall whose height/width ratio is
                // between 0.8 and 2.0, which are roughly single-character shapes.
                if(rect.width < 5 || rect.width > 100 || rect.height < 10 || rect.height > 100 || ratio < 0.8f || ratio > 2.0f) continue;
                // Each box is stretched by its own width on both sides so that neighbouring
                // characters overlap and merge. For example, x=50 and width=10 cover columns
                // 40..70.
                int x1 = Math.max(0, rect.x - rect.width);
                int x2 = Math.min(width, rect.x + rect.width + rect.width);
                Rect rect_1 = new Rect(x1, rect.y, x2-x1, rect.height);
                Imgproc.rectangle(filterMat, rect_1, new Scalar(255), -1);
            }

            if(m_show_image_flag){
                m_number_bin_bitmap = Bitmap.createBitmap(img);
                Mat show_filter = new Mat();
                Imgproc.cvtColor(filterMat, show_filter, Imgproc.COLOR_GRAY2BGRA);
                Utils.matToBitmap(show_filter, m_number_bin_bitmap);
                show_filter.release();
            }

            List<MatOfPoint> contours_list_1 = new ArrayList<MatOfPoint>();
            Mat hierarchy_1 = new Mat();
            // 轮廓提取
            Imgproc.findContours(filterMat, contours_list_1, hierarchy_1, Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_NONE);
            hierarchy_1.release();

            for(int i=0; i<contours_list_1.size(); ++i){
                Rect rect = Imgproc.boundingRect(contours_list_1.get(i));
                float ratio = (float)rect.width / (float)rect.height;
                // Merged regions count as number lines only when width/height is between 3 and 10.
                // For example, a 200x30 region (ratio 6.7) is kept.
                if(ratio < 3.0f || ratio > 10.0f) continue;
                DhpRect numberRect = new DhpRect();
                numberRect.x = rect.x;
                numberRect.y = rect.y;
                numberRect.width = rect.width;
                numberRect.height = rect.height;
                bitmapList.add(numberRect);
            }

            if(m_show_image_flag){
                Mat candidate_Mat = cv_rgba_Mat.clone();
                for(int i=0; i<bitmapList.size(); ++i){
                    DhpRect numberRect = bitmapList.get(i);
                    Rect rect = new Rect(numberRect.x, numberRect.y, numberRect.width, numberRect.height);
                    Imgproc.rectangle(candidate_Mat, rect, new Scalar(255, 0, 0), 3);
                }
                if(m_src_candidate_bitmap == null){
                    m_src_candidate_bitmap = Bitmap.createBitmap(img);
                }
                Utils.matToBitmap(candidate_Mat, m_src_candidate_bitmap);
                candidate_Mat.release();
            }

            cv_rgba_Mat.release();
            grayMat.release();
            binMat.release();
            filterMat.release();
            rgb_mask_Mat.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmapList;
    }

    /**
     * Finds the card in a small frame. It takes the color-difference integral image and tries
     * Boundary_Haar bound sizes from 300 to 500 in steps of 10 (21 sizes), then asks Boundary_Haar
     * for the card rectangle at the best size and position. The -1 defaults are replaced by
     * GetCardPos.
     */
    DhpRect CardLocalize(Bitmap img){

        DhpRect cardRect = new DhpRect();
        cardRect.x = -1;
        cardRect.y = -1;
        cardRect.width = -1;
        cardRect.height = -1;

        int height = img.getHeight(), width = img.getWidth();

        DhpImage colorDiff = new DhpImage(height, width, 1);
        CalcColorDiff_sum(img, colorDiff);

        int integral_data[] = new int[(height + 1) * (width + 1)];
        CalcIntegral(colorDiff, integral_data);

        Boundary_Haar searchHaar = new Boundary_Haar();
        int best_bound_size = -1;
        double best_max_val = -1;
        DhpPoint best_max_pos = new DhpPoint();

        int min_bound_size = 300;
        int max_bound_size = 500;
        int step_size = 10;
        for (int h = min_bound_size; h <= max_bound_size; h += step_size) {
            searchHaar.SetBoundSize(h);

            MaxHaarVal maxHaarVal = new MaxHaarVal();
            maxHaarVal.val = -10000;
            DhpSize out_size = new DhpSize();
            out_size.width = width;
            out_size.height = height;
            searchHaar.CalcResultImg_max(integral_data, width+1, out_size, maxHaarVal);

            if (maxHaarVal.val > best_max_val) {
                best_bound_size = h;
                best_max_val = maxHaarVal.val;
                best_max_pos = maxHaarVal.pos;
            }
        }

        Boundary_Haar cardHaar = new Boundary_Haar();
        cardHaar.SetBoundSize(best_bound_size);
        cardHaar.SetBoundPos(best_max_pos);

        if(m_show_image_flag)
            this.small_card_localize_result = cardHaar.ShowCurrHaar(img).copy(Bitmap.Config.ARGB_8888, true);
        cardRect = cardHaar.GetCardPos();

        return cardRect;
    }

    /**
     * Pixels whose three channels are all below threshold become -1, which is opaque white
     * (0xFFFFFFFF). Every other pixel becomes 0, which is fully transparent black.
     */
    public Bitmap TextBinary(Bitmap img, int threshold) {
        int height = img.getHeight(), width = img.getWidth();

        Bitmap img_bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] img_pixels = new int[width * height];
        img.getPixels(img_pixels, 0, width, 0, 0, width, height);
        int[] dst_pixels = new int[width * height];

        for (int h = 0; h < height; ++h) {
            for (int w = 0; w < width; ++w) {

                int ind = h * width + w;
                int color = img_pixels[ind];
                int r = (color & 0X00FF0000) >> 16;
                int g = (color & 0X0000FF00) >> 8;
                int b = (color & 0X000000FF);

                if (r < threshold && g < threshold && b < threshold) {
                    dst_pixels[ind] = -1; // 黑字白底
                } else {
                    dst_pixels[ind] = 0;
                }
            }
        }

        img_bitmap.setPixels(dst_pixels, 0, width, 0, 0, width, height);
        return img_bitmap;
    }

    /**
     * Crops bound from img into m_number_bitmap; the rectangle must lie inside img and have
     * positive size, or Bitmap.createBitmap throws.
     */
    public void GetTextImg(Bitmap img, DhpRect bound) {
        int height = img.getHeight(), width = img.getWidth();

        int x1 = bound.x;
        int y1 = bound.y;
        int x2 = bound.x + bound.width;
        int y2 = bound.y + bound.height;

        m_number_bitmap = Bitmap.createBitmap(img, x1, y1, x2-x1, y2-y1);

    }

    /**
     * Crops each rectangle from img, in list order; each must lie inside img with positive size.
     */
    public ArrayList<Bitmap> GetNumberImg_list(Bitmap img, ArrayList<DhpRect> bound_list) {
        int height = img.getHeight(), width = img.getWidth();

        ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
        for(int i=0; i<bound_list.size(); ++i){
            DhpRect numberRect = bound_list.get(i);
            int x1 = numberRect.x;
            int y1 = numberRect.y;
            int x2 = numberRect.x + numberRect.width;
            int y2 = numberRect.y + numberRect.height;
            Bitmap numberBitmap = Bitmap.createBitmap(img, x1, y1, x2-x1, y2-y1);
            bitmapList.add(numberBitmap);
        }

        return bitmapList;
    }

    // 压缩图片
    public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
                                   double newHeight) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算缩放率，新尺寸除原始尺寸
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        // The matrix scales the whole source to roughly newWidth by newHeight, and filtering
        // smooths the resampled pixels.
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                (int) height, matrix, true);
        return bitmap;
    }

    public static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        // BitmapFactory returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 and then as Base64. Base64.DEFAULT breaks the
     * output into lines. A null bitmap gives null.
     */
    public static String bitmapToBase64(Bitmap bitmap) {

        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still works after
                // it.
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Shrinks the frame to 540 wide, keeping the aspect ratio (1080x1920 becomes 540x960), and
     * shifts the current small frame to old. It then counts gray pixels that changed by more than
     * 20 and reports motion when they are at least 15% of the frame, for example 77760 of 518400
     * pixels.
     */
    public boolean MovePixelDetect(Bitmap img) {

        int small_width = 540;
        int small_height = Math.round((float) small_width / img.getWidth() * img.getHeight());

        Bitmap imgbmp = this.zoomImage(img, small_width, small_height);

        // 如果前一帧不存在
        if(m_old_small_bitmap == null || m_curr_small_bitmap == null){
            m_old_small_bitmap = Bitmap.createBitmap(imgbmp);
            m_curr_small_bitmap = Bitmap.createBitmap(imgbmp);
            // Both copies come from the same image here, so their difference is zero. The ratio
            // check below then sets the flag back to false on this first call.
            m_flag_move = true;
        }
        else{
            m_old_small_bitmap = Bitmap.createBitmap(m_curr_small_bitmap);
            m_curr_small_bitmap = Bitmap.createBitmap(imgbmp);
        }

        Mat old_small_mat = new Mat();
        Utils.bitmapToMat(m_old_small_bitmap, old_small_mat);
        Mat curr_small_mat = new Mat();
        Utils.bitmapToMat(m_curr_small_bitmap, curr_small_mat);

        Mat old_small_gray_mat = new Mat();
        Imgproc.cvtColor(old_small_mat, old_small_gray_mat, Imgproc.COLOR_RGBA2GRAY, 1);
        Mat curr_small_gray_mat = new Mat();
        Imgproc.cvtColor(curr_small_mat, curr_small_gray_mat, Imgproc.COLOR_RGBA2GRAY, 1);

        Mat m = new Mat();
        Core.absdiff(old_small_gray_mat, curr_small_gray_mat, m);

        int binary_thresh = 20;
        Imgproc.threshold(m, m, binary_thresh, 255, Imgproc.THRESH_BINARY);
        Scalar sumValue = Core.sumElems(m);
        // The threshold output is 0 or 255, so dividing the sum by 255 gives the number of changed
        // pixels, and dividing by the pixel count gives the fraction.
        float ratioValue = (float)sumValue.val[0] / 255 / (small_width * small_height);
        if(ratioValue < 0.15f){
            m_flag_move = false;
        }
        else{
            m_flag_move = true;
        }

        if(m_show_image_flag){
            Mat out_rgb_mat = new Mat();
            Imgproc.cvtColor(m, out_rgb_mat, Imgproc.COLOR_GRAY2BGRA);
            m_diff_small_bitmap = Bitmap.createBitmap(m_curr_small_bitmap);
            Utils.matToBitmap(out_rgb_mat, m_diff_small_bitmap);
            out_rgb_mat.release();
        }

        old_small_mat.release();
        curr_small_mat.release();
        m.release();
        old_small_gray_mat.release();
        curr_small_gray_mat.release();

        return m_flag_move;
    }

    /**
     * Needs m_curr_small_bitmap from MovePixelDetect. It finds the card in the small frame and
     * then looks for the number row inside a strip taken from the card's top. The row is mapped
     * back to img's scale and cropped into m_number_bitmap.
     */
    public void Detect(Bitmap img){
        int small_width = m_curr_small_bitmap.getWidth();
        int small_height = m_curr_small_bitmap.getHeight();

        DhpRect cardRect = this.CardLocalize(m_curr_small_bitmap);

        DhpRect candidateRect = new DhpRect();
        float left_ratio = -0.3f, right_ratio = -0.3f, top_ratio = 0.0f, down_ratio = 0.2f;

        // The negative left and right ratios move both edges inward by 30% of the card width, and
        // the bottom edge sits 20% of the card height below the top. For example, a card at x=100,
        // y=50, 400x250 gives the strip x 220..380, y 50..100.
        int cand_x1 = Math.max(0, cardRect.x - Math.round(left_ratio * cardRect.width));
        int cand_y1 = Math.max(0, cardRect.y - Math.round(top_ratio * cardRect.height));
        int cand_x2 = Math.min(small_width, cardRect.x + cardRect.width + Math.round(right_ratio * cardRect.width));
        int cand_y2 = Math.min(small_height, cardRect.y + Math.round(down_ratio * cardRect.height));

        candidateRect.x = cand_x1;
        candidateRect.y = cand_y1;
        candidateRect.width = cand_x2 - candidateRect.x;
        candidateRect.height = cand_y2 - candidateRect.y;

        Bitmap candidateBitmap = Bitmap.createBitmap(m_curr_small_bitmap, candidateRect.x, candidateRect.y, candidateRect.width, candidateRect.height);

        DhpRect numberRect = this.NumberLocalize_projection(candidateBitmap);

        // The row was found inside the strip, so the strip's offset brings it back to small-frame
        // coordinates.
        numberRect.x += candidateRect.x;
        numberRect.y += candidateRect.y;

        // The scale factors map small-frame coordinates to img. For a 1080-wide img and a 540-wide
        // small frame, both x values double. The int casts truncate.
        float scale_x = (float)img.getWidth() / small_width;
        float scale_y = (float)img.getHeight() / small_height;
        numberRect.x = (int)(numberRect.x * scale_x);
        numberRect.width = (int)(numberRect.width * scale_x);
        numberRect.y = (int)(numberRect.y * scale_y);
        numberRect.height = (int)(numberRect.height * scale_y);

        this.GetTextImg(img, numberRect);
    }

    /**
     * Shrinks img to 540 wide, finds number lines there with NumberLocalize_contour, scales each
     * rectangle back in place, and crops it from the full-size img.
     */
    public ArrayList<Bitmap> Detect_contour(Bitmap img, int binary_thresh){
        int img_width = img.getWidth();
        int img_height = img.getHeight();

        int small_width = 540;
        int small_height = Math.round((float) small_width / img_width * img_height);

        Bitmap imgbmp = this.zoomImage(img, small_width, small_height);

        ArrayList<DhpRect> contourRect = this.NumberLocalize_contour(imgbmp, binary_thresh);

        for(int i=0; i<contourRect.size(); ++i){
            DhpRect rect = contourRect.get(i);
            float scale_x = (float)img.getWidth() / small_width;
            float scale_y = (float)img.getHeight() / small_height;
            rect.x = (int)(rect.x * scale_x);
            rect.width = (int)(rect.width * scale_x);
            rect.y = (int)(rect.y * scale_y);
            rect.height = (int)(rect.height * scale_y);
            contourRect.set(i, rect);
        }

        ArrayList<Bitmap> numberBitmapList = this.GetNumberImg_list(img, contourRect);

        DhpLog.Print("contour size: " + numberBitmapList.size());

        return numberBitmapList;
    }

    /**
     * Filled only by CardLocalize with the debug flag set; otherwise it keeps its last value or
     * null.
     */
    public Bitmap GetCardResult() {
        return this.small_card_localize_result;
    }

    public Bitmap GetNumberResult() {
        return this.small_number_localize_result;
    }

    public Bitmap GetNumberBitmap(){
        return this.m_number_bitmap;
    }

    /**
     * Replaced by each NumberLocalize variant; its pixels hold stroke values only when
     * m_show_image_flag was set during that call.
     */
    public Bitmap GetStrokeBitmap(){
        return this.m_stroke_bitmap;
    }

    public Bitmap GetGrayBitmap() {return this.m_small_gray_bitmap;}

    public Bitmap GetSmallBinBitmap() {return this.m_small_bin_bitmap;}

    public Bitmap GetNumberBinBitmap() {return this.m_number_bin_bitmap;}

    public Bitmap GetMoveBitmap() {return this.m_diff_small_bitmap;}

}
