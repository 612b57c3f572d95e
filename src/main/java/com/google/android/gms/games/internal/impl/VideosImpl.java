package com.google.android.gms.games.internal.impl;

import com.google.android.gms.common.api.Status;

/**
 * Video API implementation; each nested base turns a bare status into its own result type.
 */
public final class VideosImpl
  implements com.google.android.gms.games.video.Videos
{
  /**
   * Base whose status-only result type is Videos.c_2, used by the request that calls d on the games
   * client.
   */
  static abstract class b_2 extends com.google.android.gms.games.Games.BaseGamesApiMethodImpl
  {
    public com.google.android.gms.games.video.Videos.c_2 failedResult(final Status status)
    {
      return new com.google.android.gms.games.video.Videos.c_2()
      {
        @Override
        public Status getStatus()
        {
          return status;
        }
      };
    }

    @Override
    public com.google.android.gms.common.api.Result createFailedResult(Status status)
    {
      return failedResult(status);
    }

    protected b_2()
    {
      // Passes null as the client to the superclass; subclasses have no way to supply one.
      super(null);
    }
  }

  /**
   * Base whose status-only result type is Videos.b_2, used by the request that calls e.
   */
  static abstract class a_2 extends com.google.android.gms.games.Games.BaseGamesApiMethodImpl
  {
    public com.google.android.gms.games.video.Videos.b_2 failedResult(final Status status)
    {
      return new com.google.android.gms.games.video.Videos.b_2()
      {
        @Override
        public Status getStatus()
        {
          return status;
        }
      };
    }

    @Override
    public com.google.android.gms.common.api.Result createFailedResult(Status status)
    {
      return failedResult(status);
    }

    protected a_2()
    {
      super(null);
    }
  }

  /**
   * Base whose status-only result type is Videos.a_2, used by the request that calls f.
   */
  static abstract class c_2 extends com.google.android.gms.games.Games.BaseGamesApiMethodImpl
  {
    public com.google.android.gms.games.video.Videos.a_2 failedResult(final Status status)
    {
      return new com.google.android.gms.games.video.Videos.a_2()
      {
        @Override
        public Status getStatus()
        {
          return status;
        }
      };
    }

    @Override
    public com.google.android.gms.common.api.Result createFailedResult(Status status)
    {
      return failedResult(status);
    }

    protected c_2()
    {
      super(null);
    }
  }
}
