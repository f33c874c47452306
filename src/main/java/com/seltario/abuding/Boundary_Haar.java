/*
 * Finds where a square box best matches a ring-shaped brightness pattern in an image, using an
 * integral image so each rectangle sum costs four lookups. SetBoundSize must run first: it turns
 * fixed percentages of the box width into edge offsets for four nested squares. SetBoundPos places
 * those squares at a corner, and CalcResultImg_max slides the box in 5-pixel steps, keeping the
 * highest score. The rectangle fields are shared state, so GetCardPos and ShowCurrHaar report
 * whatever SetBoundPos last set.
 */
package com.seltario.abuding;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Boundary_Haar {
	/**
	 * Percent of box width where the inner squares' edges sit: left/top edges in the first three,
	 * right/bottom edges in the last three.
	 */
	private float[] haar_c_pos_percent = new float[6];
	
	private int m_box_width;
	/**
	 * Left/top offsets are stored outermost first and right/bottom offsets innermost first, so
	 * rect i pairs bound_pos_up[i-1] with bound_pos_down[4-i].
	 */
	private int[] bound_pos_up;
	private int[] bound_pos_down;
	
	private int rect1_left, rect1_right, rect1_top, rect1_bottom;
	private int rect2_left, rect2_right, rect2_top, rect2_bottom;
	private int rect3_left, rect3_right, rect3_top, rect3_bottom;
	private int rect4_left, rect4_right, rect4_top, rect4_bottom;
	
	public Boundary_Haar() {
		haar_c_pos_percent[0] = (float) 10.43;
		haar_c_pos_percent[1] = (float) 20.87;
		haar_c_pos_percent[2] = (float) 31.3;
		haar_c_pos_percent[3] = (float) 64.35;
		haar_c_pos_percent[4] = (float) 79.13;
		haar_c_pos_percent[5] = (float) 89.57;
		
		bound_pos_up = new int[4];
		bound_pos_down = new int[4];
	}
	
	public void SetBoundSize(int box_width) {
		m_box_width = box_width;
		
		bound_pos_up[0] = 0;
		// Example: width 100 gives bound_pos_up {0, 10, 21, 31} and bound_pos_down {64, 79, 90,
		// 100}.
		bound_pos_up[1] = Math.round(m_box_width * haar_c_pos_percent[0] / 100);
		bound_pos_up[2] = Math.round(m_box_width * haar_c_pos_percent[1] / 100);
		bound_pos_up[3] = Math.round(m_box_width * haar_c_pos_percent[2] / 100);
		bound_pos_down[0] = Math.round(m_box_width * haar_c_pos_percent[3] / 100);
		bound_pos_down[1] = Math.round(m_box_width * haar_c_pos_percent[4] / 100);
		bound_pos_down[2] = Math.round(m_box_width * haar_c_pos_percent[5] / 100);
		bound_pos_down[3] = m_box_width;
	}

	public void SetBoundPos(DhpPoint tl) {
		int x = tl.x;
		int y = tl.y;
		
		rect1_left = x + bound_pos_up[0];
		rect1_right = x + bound_pos_down[3];
		rect1_top = y + bound_pos_up[0];
		rect1_bottom = y + bound_pos_down[3];
		rect2_left = x + bound_pos_up[1];
		rect2_right = x + bound_pos_down[2];
		rect2_top = y + bound_pos_up[1];
		rect2_bottom = y + bound_pos_down[2];
		rect3_left = x + bound_pos_up[2];
		rect3_right = x + bound_pos_down[1];
		rect3_top = y + bound_pos_up[2];
		rect3_bottom = y + bound_pos_down[1];
		rect4_left = x + bound_pos_up[3];
		rect4_right = x + bound_pos_down[0];
		rect4_top = y + bound_pos_up[3];
		rect4_bottom = y + bound_pos_down[0];
	}
	
	/**
	 * img_width is the row stride of img_integral, which needs one more row and column than the
	 * image, because the sums read one past the bottom and right edges. If nothing scores above
	 * -1, or the image is no larger than the box, position stays (-1, -1).
	 */
	public void CalcResultImg_max(int img_integral[], int img_width, DhpSize size, MaxHaarVal maxVal) {
		int img_height = size.height;
		int img_width2 = size.width;
		maxVal.val = -1;
		maxVal.pos.x = -1;
		maxVal.pos.y = -1;
		
		float val;
		DhpPoint tl = new DhpPoint();
		int roi_height = img_height - m_box_width;
		int roi_width = img_width2 - m_box_width;
		int step = 5;
		// Keeping y below height - box_width holds rect1_bottom at most height - 1, so reading row
		// bottom + 1 stays inside the integral image; x works the same way.
		for(int y = 0; y < roi_height; y += step) {
			for(int x = 0; x < roi_width; x += step) {
				tl.x = x;
				tl.y = y;
				SetBoundPos(tl);
				val = CalcHaarVal(img_integral, img_width);
				if(val > maxVal.val) {
					maxVal.val = val;
					maxVal.pos.x = x;
					maxVal.pos.y = y;
				}
			}
		}
	}
	
	/**
	 * After a scan the rectangles hold the last window tried, so call SetBoundPos with maxVal.pos
	 * first to get the best one.
	 */
	public DhpRect GetCardPos() {
		DhpRect card_pos = new DhpRect();
		card_pos.x = rect1_left;
		card_pos.y = rect1_top;
		card_pos.width = rect1_right - rect1_left;
		card_pos.height = rect1_bottom - rect1_top;
		
		return card_pos;
	}
	
	/**
	 * Sums rows t..b and columns l..r inclusive from the corners at rows t and b + 1 and columns l
	 * and r + 1.
	 */
	private int CalcSumOfRect(int img_integral[], int img_width, int l, int t, int r, int b) {
		int sum;
		int a, b1, c, d;
		int offset1, offset2;
		
		offset1 = t * img_width;
		offset2 = (b + 1) * img_width;
		
		a = img_integral[offset1 + l];
		b1= img_integral[offset1+ r + 1];
		c = img_integral[offset2+ l];
		d = img_integral[offset2+ r + 1];
	
		sum = a - b1 - c + d;
	
		return sum;
	}
	
	private float CalcBandAvg1(int img_integral[], int img_width) {
		float band_avg;
		float avg_haar;
		int band_sum;
		
		band_sum = CalcSumOfRect(img_integral, img_width, rect1_left, rect1_top, rect1_right, rect1_bottom);
		band_sum -= CalcSumOfRect(img_integral, img_width, rect2_left, rect2_top, rect2_right, rect2_bottom);
		avg_haar = band_sum;
		// Divides by rect1's pixel count minus rect2's; with width 100 that is 101*101 - 81*81 =
		// 3640.
		band_avg = avg_haar / ((rect1_right-rect1_left + 1) * (rect1_bottom - rect1_top + 1) - (rect2_right-rect2_left + 1) * (rect2_bottom - rect2_top + 1));
	
		return band_avg;
	}
	
	private float CalcBandAvg2(int img_integral[], int img_width) {
		float band_avg;
		float band_val1;
		float band_val2;
		
		band_val1 = CalcSumOfRect(img_integral, img_width, rect2_left, rect2_top, rect2_right, rect2_bottom);
		band_val2 = CalcSumOfRect(img_integral, img_width, rect3_left, rect3_top, rect3_right, rect3_bottom);
		band_avg  = (band_val1 - band_val2);
		// Squares the width because each rectangle is square, so width equals height.
		band_avg /= (rect2_right - rect2_left + 1)  * (rect2_right - rect2_left + 1) - (rect3_right-rect3_left + 1) * (rect3_right - rect3_left + 1);
	
		return band_avg;
	}
	
	private float CalcBandAvg3(int img_integral[], int img_width) {
		float band_avg;
		float band_val1;
		float band_val2;
		
		band_val1 = CalcSumOfRect(img_integral, img_width, rect3_left, rect3_top, rect3_right, rect3_bottom);
		band_val2 = CalcSumOfRect(img_integral, img_width, rect4_left, rect4_top, rect4_right, rect4_bottom);
		band_avg  = (band_val1 - band_val2);
		band_avg /= (rect3_right - rect3_left + 1)  * (rect3_right - rect3_left + 1) - (rect4_right-rect4_left + 1) * (rect4_right - rect4_left + 1);
	
		return band_avg;
	}
	
	private float CalcHaarVal(int img_integral[], int img_width) {
		float band_avg1 = CalcBandAvg1(img_integral, img_width);
		float band_avg2 = CalcBandAvg2(img_integral, img_width);
		float band_avg3 = CalcBandAvg3(img_integral, img_width);
		// Scores high when the middle band, between rect2 and rect3, is brighter on average than
		// both the outer band and the band just inside it.
		float avg_haar = band_avg2 * 2 - band_avg1 - band_avg3;
		
		return avg_haar;
	}
	
	public Bitmap ShowCurrHaar(Bitmap bmp)
	{
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		// Draws on a mutable copy so the input stays unchanged; the copy comes back undrawn when
		// rect1 is not fully inside it.
		Bitmap bmpShow = bmp.copy(Bitmap.Config.ARGB_8888, true);
		int thick = 1;
		int x=1,y=1;
		if ((rect1_left<0) || (rect1_left>=w) || (rect1_right<0) || (rect1_right>=w))
			return bmpShow;
		if ((rect1_top<0) || (rect1_top>=h) || (rect1_bottom<0) || (rect1_bottom>=h))
			return bmpShow;
		
			// Each edge line is 2 * thick + 1 pixels wide and can run past the bitmap, hence the
			// per-pixel bounds check.
			for (y=rect1_top-thick; y<=rect1_top+thick; ++y)
				for (x=rect1_left; x<=rect1_right; ++x){
					if(x>=0 && y>=0 && x<w && y<h){
						bmpShow.setPixel(x, y, Color.RED);
					}
				}
			for (y=rect1_bottom-thick; y<=rect1_bottom+thick; ++y)
				for (x=rect1_left; x<=rect1_right; ++x){
					if(x>=0 && y>=0 && x<w && y<h){
						bmpShow.setPixel(x, y, Color.RED);
					}	
				}
			for (x=rect1_left-thick; x<=rect1_left+thick; ++x)
				for (y=rect1_top; y<=rect1_bottom; ++y){
						if(x>=0 && y>=0 && x<w && y<h){
							bmpShow.setPixel(x, y, Color.RED);
						}
				}
			for (x=rect1_right-thick; x<=rect1_right+thick; ++x)
				for (y=rect1_top; y<=rect1_bottom; ++y){
						if(x>=0 && y>=0 && x<w && y<h){
							bmpShow.setPixel(x, y, Color.RED);
						}
				}
		
		return bmpShow;
	}
}
