/*
 * Pairs a ResolveInfo with a mutable float weight. Ordering, equality and hash code all use only
 * the weight's bits, so two entries with equal weights count as equal whatever their resolveInfo.
 */
package com.garvario.tamerhussni2016;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

/**
 * Represents a resolved activity with a weight value.
 */
public final class WeightedResolveInfo implements Comparable<Object>
{
    public final ResolveInfo resolveInfo;

    public float weight;

    final ActivityChooserModel resolver;

    public WeightedResolveInfo( ActivityChooserModel resolver, ResolveInfo resolveInfo )
    {   this.resolver    = resolver;
        this.resolveInfo = resolveInfo;
    }

    /**
     * Subtracts this entry's bits from the other's, so for non-negative weights a higher weight
     * sorts first: 2.0f comes before 1.0f. The argument is cast, so it must be a
     * WeightedResolveInfo.
     */
    @Override
    public final int compareTo( Object another )
    {   return  ( Float.floatToIntBits( ((WeightedResolveInfo)another).weight ) -
                  Float.floatToIntBits( weight ) );
    }

    @Override
    public final boolean equals( Object object )
    {
        if ( this == object )
            return true;

        if ( object == null )
            return false;

        if ( getClass() != object.getClass() )
            return false;

        WeightedResolveInfo other = (WeightedResolveInfo) object;

        // Comparing bits instead of floats makes NaN equal to NaN and 0.0f differ from -0.0f.
        if ( Float.floatToIntBits( weight ) != Float.floatToIntBits( other.weight ) )
            return false;

        return true;
    }

    @Override
    public final int hashCode()
    {   return ( 31 + Float.floatToIntBits( weight ) );
    }

    @Override
    public final String toString()
    {
        final StringBuilder sb = new StringBuilder();

        sb.append( "[" );
        sb.append( "resolveInfo:" ).append( resolveInfo.toString() );
        // BigDecimal prints the float's exact binary value, e.g. 0.1f appears as
        // 0.100000001490116119384765625.
        sb.append( "; weight:" ).append( new BigDecimal( weight ) );
        sb.append( "]" );

        return sb.toString();
    }
}
