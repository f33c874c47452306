package com.seltario.abuding;

/**
 * The card catalogue: a card number is its category (the first four digits) and its index
 * within that category (the last two).
 */
public class GetCardCategory
{
    // {类别, 第一张, 最后一张}
    private int[][] m_category_list = {
            {1111, 1, 95}, {1121, 1, 40}, {1122, 1, 52}, {1123, 1, 41}, {1124, 1, 46},
            {1125, 1, 41}, {1131, 1, 48}, {1132, 1, 48}, {1133, 1, 54}, {1141, 1, 19},
            {1161, 6, 7}};

    public GetCardCategory()
    {
    }

    /**
     * Returns the card with that number, or null when no card has it.
     */
    public CardInfo SearchCard(String numberStr)
    {
        // Non-numeric input throws inside parseInt and ends as null.
        try
        {
            int number = Integer.parseInt(numberStr);
            // The last two digits are the index: "111105" gives category 1111, index 5.
            int category = number / 100;
            int index = number % 100;
            for (int i = 0; i < m_category_list.length; i++)
            {
                // Both ends are inclusive, so 1161 accepts only 116106 and 116107.
                if (m_category_list[i][0] == category && index >= m_category_list[i][1] && index <= m_category_list[i][2])
                {
                    return new CardInfo("" + number, category, number + ".mp3");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
