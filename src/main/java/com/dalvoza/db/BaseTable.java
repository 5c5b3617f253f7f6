/*
 * Holds the state shared by the table classes: the application context, a fallback provider of
 * type T, and a read-cache flag.
 */
package com.dalvoza.db;

import android.content.Context;

public class BaseTable<T>
{
    protected final Context m_Context;
    protected final T m_Fallback;
    protected final boolean m_AllowReadCached;

    public BaseTable(Context ctx, T fallback, boolean allowReadCached)
    {
        m_Context = ctx.getApplicationContext();
        m_Fallback = fallback;
        m_AllowReadCached = allowReadCached;
    }

}
