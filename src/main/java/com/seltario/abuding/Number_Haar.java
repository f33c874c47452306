/*
 * Scores how much brighter a centre block is than the ring around it, using a summed-area table of
 * an image. SetBoundSize fixes the outer box (height a quarter of width) and makes the inner block
 * its middle third on both axes. SetBoundPos places both rectangles at a top-left corner, and
 * CalcResultImg_max slides that corner over every position, keeping the highest inner-mean minus
 * ring-mean. GetCardPos, GetNumberPos and ShowCurrHaar read whatever position was set last, so
 * call SetBoundPos with the best position before using them.
 */
package com.seltario.abuding;

import android.graphics.Bitmap;
import android.graphics.Color;

/*
수자영역만을 변화시키면서 정합하는 25% Haar Feature를 계산하도록 변화시킨다.
*/
public class Number_Haar
{
    //현재 이용하고 있는 haar특징의 실폭과 높이
    private int m_box_width, m_box_height;

    //matching계수를 갱신하기 위하여 현재의 HaarBox의 위치
    private int rect1_left, rect1_right, rect1_top, rect1_bottom;
    /**
     * Outer (rect1) and inner (rect2) rectangles in image coordinates, with all four edges
     * inclusive.
     */
    private int rect2_left, rect2_right, rect2_top, rect2_bottom;

    //하르상자의 크기를 결정하기 위한 기정폭-높이비
    private float m_width_height_ratio = 0.25f;

    //Percentage Pos
    private float haar_c_pos_number_percent0[] = new float[2];


    //Box의 위치(현재 상자)를 설정하기 위하여 이용하는 자료값들
    private int bound_pos_up[];
    private int bound_pos_down[];
    private int bound_pos_left[];
    private int bound_pos_right[];

    public Number_Haar()
    {
        // Inner edges sit at 33.33% and 66.66% of each side.
        haar_c_pos_number_percent0[0] = 33.33f; haar_c_pos_number_percent0[1] = 66.66f;
        bound_pos_up = new int[2]; bound_pos_down = new int[2]; bound_pos_left = new int[2]; bound_pos_right = new int[2];
    }

    //주어진 폭에 대해서 HaarBox의 높이를 얻는다.
    public int GetHeight()
    {
        return m_box_height;
    }

    //외부에서 주어진 폭에 대해서 HaarBox의 Bound크기를 설정한다.
    public void SetBoundSize(int width)
    {
        m_box_width = width;
        // Example: width 120 gives height round(30.0)=30. The inner offsets then round to up 10,
        // down 20, left 40 and right 80, since 33.33*30/100 = 9.999 rounds to 10.
        m_box_height = Math.round(width * m_width_height_ratio);

        //수자블로크의 위치(겉체크무늬짬에서)
        bound_pos_up[0] = 0; bound_pos_up[1] = Math.round(haar_c_pos_number_percent0[0] * m_box_height / 100);
        bound_pos_down[0] = Math.round(haar_c_pos_number_percent0[1] * m_box_height / 100); bound_pos_down[1] = m_box_height;
        bound_pos_left[0] = 0; bound_pos_left[1] = Math.round(haar_c_pos_number_percent0[0] * m_box_width / 100);
        bound_pos_right[0] = Math.round(haar_c_pos_number_percent0[1] * m_box_width / 100); bound_pos_right[1] = m_box_width;
    }

    // boundary box를 설정한다.
    public void SetBoundPos(DhpPoint pt_pos)
    {
        int pt_x = pt_pos.x;
        int pt_y = pt_pos.y;

        // Outer right and bottom are pt plus width and height and are inclusive, so the box covers
        // width+1 by height+1 pixels. With the example sizes at (x,y) it spans x..x+120 and
        // y..y+30, and the inner block spans x+40..x+80 and y+10..y+20.
        rect1_left = pt_x + bound_pos_left[0];
        rect1_right = pt_x + bound_pos_right[1];
        rect1_top = pt_y + bound_pos_up[0];
        rect1_bottom = pt_y + bound_pos_down[1];

        rect2_left = pt_x + bound_pos_left[1];
        rect2_right = pt_x + bound_pos_right[0];
        rect2_top = pt_y + bound_pos_up[1];
        rect2_bottom = pt_y + bound_pos_down[0];
    }

    //주어진 영상에 대하여 명칭블로크의 위치를 찾아낸다.
    public void CalcResultImg_max(int []sat, int sat_wid_step, DhpSize sat_size, MaxHaarVal haarMax)
    {
        int i, j;
        int nBorderHeight = sat_size.height;
        int nBorderWidth = sat_size.width;
        // With a start of -1 and a strict > test, positions scoring -1 or less are never recorded,
        // and ties keep the first position in row-major order. If the image is not larger than the
        // box on both axes, the loops never run and pos stays (-1,-1).
        haarMax.val = -1.0f;
        haarMax.pos.x = -1;
        haarMax.pos.y = -1;

        int i_size = nBorderHeight - m_box_height;
        int j_size = nBorderWidth - m_box_width;
        float haar_val = 0.0f;
        DhpPoint pt_pos = new DhpPoint();
        // After the loops, the rect fields describe the last position scanned, not the best one.
        for (i = 0; i < i_size; i++)
            for (j = 0; j < j_size; j++)
            {
                pt_pos.x = j;
                pt_pos.y = i;
                SetBoundPos(pt_pos);

                haar_val = CalcHaarVal(sat, sat_wid_step);

                //matching계수가 큰 곳에는 글자가 놓여져 있다고 표식한다.
                if (haar_val > haarMax.val)
                {
                    haarMax.val = haar_val;
                    haarMax.pos.x = j;
                    haarMax.pos.y = i;
                }
            }
    }

    //Number block에서 카드블로크의 위치를 얻는다.
    public DhpRect GetCardPos()
    {
        DhpRect cardPos = new DhpRect();

        cardPos.x = rect1_left;
        cardPos.y = rect1_top;
        // Comes out as m_box_width by m_box_height, one less than the inclusive span used for the
        // sums.
        cardPos.width = rect1_right - rect1_left;
        cardPos.height = rect1_bottom - rect1_top;

        return cardPos;
    }

    //Number block에서 수자블로크의 위치를 얻는다.
    public DhpRect GetNumberPos()
    {
        DhpRect numPos = new DhpRect();

        numPos.x = rect2_left;
        numPos.y = rect2_top;
        // With the example sizes this is 40 by 10.
        numPos.width = rect2_right - rect2_left;
        numPos.height = rect2_bottom - rect2_top;

        return numPos;
    }

    private int CalcSumOfRect(int []sat, int sat_step, int left, int top, int right, int bottom)
    {
        int nRet;

        //구간합을 새산한다.
        nRet = sat[(bottom + 1) * sat_step + (right + 1)] + sat[top * sat_step + left] - sat[(bottom + 1) * sat_step + left] - sat[top * sat_step + (right + 1)];
        return nRet;
    }

    //m_sat속에서 첫번째 이웃대부분의 평균값을 구해준다.
    private float CalcBandAvg1(int []sat, int sat_step)
    {
        float avg_val = 0.0f;
        int nsum = 0;
        int fsum = 0;

        nsum = CalcSumOfRect(sat, sat_step, rect1_left, rect1_top, rect1_right, rect1_bottom) - CalcSumOfRect(sat, sat_step, rect2_left, rect2_top, rect2_right, rect2_bottom);
        // The ring's pixel count is the outer area minus the inner area; with the example sizes
        // that is 121*31 - 41*11 = 3300.
        fsum = (rect1_right - rect1_left + 1) * (rect1_bottom - rect1_top + 1);
        fsum = fsum - (rect2_right - rect2_left + 1) * (rect2_bottom - rect2_top + 1);
        avg_val = (float) nsum / fsum;

        return avg_val;
    }

    //m_sat속에서 두번째 이웃대부분의 평균값을 구해준다.
    private float CalcBandAvg2(int []sat, int sat_step)
    {
        float avg_val = 0.0f;
        int nsum = 0;
        int fsum = 0;

        //두번재 대역의 구간합과 크기를 구한다.
        //두번재 대역은 제1대역의 중심부 영역이다.
        nsum = CalcSumOfRect(sat, sat_step, rect2_left, rect2_top, rect2_right, rect2_bottom);
        // With the example sizes the inner area is 41*11 = 451 pixels.
        fsum = rect2_right - rect2_left + 1;
        fsum = fsum * (rect2_bottom - rect2_top + 1);

        //두번째 대역에 속한 화소들의 평균값을 구한다.
        avg_val = (float) nsum / fsum;
        return avg_val;
    }

    //현재 위치에 해당한 하르값을 새산한다.
    private float CalcHaarVal(int []sat, int sat_step)
    {
        float val1 = 0.0f, val2 = 0.0f;
        float haar_val = 0.0f;

        val1 = CalcBandAvg1(sat, sat_step);
        val2 = CalcBandAvg2(sat, sat_step);
        // Positive when the inner block is brighter than its ring, negative when it is darker.
        haar_val = val2 - val1;

        return haar_val;
    }

    public Bitmap ShowCurrHaar(Bitmap img)
    {
        Bitmap retImg;

        // The copy is mutable so setPixel can draw on it, and the input bitmap is left unchanged.
        retImg = img.copy(Bitmap.Config.ARGB_8888, true);

        //4개의 변에 적색표시선
        for (int i = rect1_top - 1; i <= rect1_top + 1; i++)
            for (int j = rect1_left; j <= rect1_right; j++)
                retImg.setPixel(j, i, Color.RED);
        // Each edge line is three pixels thick, one pixel either side of the edge. The outer box
        // must therefore lie at least one pixel inside the image for setPixel to accept every
        // coordinate.
        for (int i = rect1_bottom - 1; i <= rect1_bottom + 1; i++)
            for (int j = rect1_left; j <= rect1_right; j++)
                retImg.setPixel(j, i, Color.RED);
        for (int j = rect1_left - 1; j <= rect1_left + 1; j++)
            for (int i = rect1_top; i <= rect1_bottom; i++)
                retImg.setPixel(j, i, Color.RED);
        for (int j = rect1_right - 1; j <= rect1_right + 1; j++)
            for (int i = rect1_top; i <= rect1_bottom; i++)
                retImg.setPixel(j, i, Color.RED);

        return retImg;
    }
}
