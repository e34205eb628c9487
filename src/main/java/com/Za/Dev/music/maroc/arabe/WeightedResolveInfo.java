/*
 * Pairs a ResolveInfo with a mutable float weight and its owning ActivityHistoryModel so entries
 * can be sorted by weight; compareTo, equals and hashCode all look only at weight.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo
    implements Comparable
{

    public WeightedResolveInfo(ActivityHistoryModel activityhistorymodel, ResolveInfo resolveinfo)
    {
        owner = activityhistorymodel;
        resolveInfo = resolveinfo;
    }

    public final int compareTo(Object obj)
    {
        WeightedResolveInfo weightedresolveinfo = (WeightedResolveInfo)obj;
        // This sorts in descending order by bit pattern, which matches numeric order for
        // non-negative floats. Example: comparing 1.0f (0x3F800000) with 2.0f (0x40000000) yields
        // a positive result, so the heavier entry sorts first.
        return Float.floatToIntBits(weightedresolveinfo.weight) - Float.floatToIntBits(weight);
    }

    public final boolean equals(Object obj)
    {
        boolean flag = true;
        if(this != obj)
        {
            if(obj == null)
            {
                flag = false;
            } else
            if(getClass() != obj.getClass())
            {
                flag = false;
            } else
            {
                WeightedResolveInfo weightedresolveinfo = (WeightedResolveInfo)obj;
                // resolveInfo is not compared, so two different activities with the same weight
                // are equal.
                if(Float.floatToIntBits(weight) != Float.floatToIntBits(weightedresolveinfo.weight))
                    flag = false;
            }
        }
        return flag;
    }

    public final int hashCode()
    {
        return 31 + Float.floatToIntBits(weight);
    }

    public final String toString()
    {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("[");
        stringbuilder.append((new StringBuilder("resolveInfo:")).append(resolveInfo.toString()).toString());
        // new BigDecimal(float) shows the exact binary value, so a weight of 0.1f prints as
        // 0.100000001490116119384765625.
        BigDecimal bigdecimal = new BigDecimal(weight);
        stringbuilder.append((new StringBuilder("; weight:")).append(bigdecimal).toString());
        stringbuilder.append("]");
        return stringbuilder.toString();
    }

    public float weight;
    public final ResolveInfo resolveInfo;
    final ActivityHistoryModel owner;
}
