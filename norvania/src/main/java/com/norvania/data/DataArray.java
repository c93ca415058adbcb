/*
 * Widens removeRange from protected to public. The call goes straight to ArrayList.
 */
package com.norvania.data;

import java.util.ArrayList;

/**
 * The list behind data sources and columns. It opens removeRange, so a run of items leaves in one
 * shift rather than one per item.
 */
public class DataArray<T> extends ArrayList<T>
{
    @Override
    public void removeRange(int fromIndex, int toIndex)
    {
        super.removeRange(fromIndex, toIndex);
    }
}
