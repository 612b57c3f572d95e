/*
 * Implements the turn-based multiplayer API by wrapping each request in a new anonymous method
 * object that, once run, forwards its captured arguments to the games client, and returning the
 * pending result from client.execute or client.enqueue. Six abstract bases each override
 * createFailedResult to wrap a bare Status in the typed result their request promises, so a failed
 * request still resolves to the expected type. Overloads that take a List or omit arguments
 * convert them and delegate, so each operation builds its request in one place. The intent getters
 * and getMaxMatchDataSize read from the games client at once, while the void calls use the
 * two-argument lookup with false and skip their work when it returns null.
 */
package com.google.android.gms.games.internal.impl;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.multiplayer.ParticipantResult;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

import java.util.List;

/**
 * Holds no fields, so one instance can serve any number of clients; every method takes the
 * GamesApiClient it acts on.
 */
public final class TurnBasedMultiplayerImpl
  implements com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer
{
  /**
   * Returns the intent synchronously from the games client found by the one-argument lookup,
   * without building or queuing a request.
   */
  @Override
  public Intent getInboxIntent(com.google.android.gms.common.api.GamesApiClient client)
  {
    return com.google.android.gms.games.Games.getGamesClientImpl(client).getTurnBasedInboxIntent();
  }

  @Override
  public Intent getSelectOpponentsIntent(com.google.android.gms.common.api.GamesApiClient client, int minPlayers, int maxPlayers)
  {
    // Same as the four-argument overload with allowAutomatch fixed to true.
    return com.google.android.gms.games.Games.getGamesClientImpl(client).getTurnBasedSelectOpponentsIntent(minPlayers, maxPlayers, true);
  }

  /**
   * Passes minPlayers, maxPlayers and allowAutomatch through unchanged; no range check is made
   * here, so a call with min 3 and max 2 reaches the games client exactly as given.
   */
  @Override
  public Intent getSelectOpponentsIntent(com.google.android.gms.common.api.GamesApiClient client, int minPlayers, int maxPlayers, boolean allowAutomatch)
  {
    return com.google.android.gms.games.Games.getGamesClientImpl(client).getTurnBasedSelectOpponentsIntent(minPlayers, maxPlayers, allowAutomatch);
  }

  /**
   * The parameters are final because the anonymous request captures them; the status array is
   * captured by reference, so changes made to it before doExecute runs are seen by the request.
   */
  @Override
  public com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.LoadMatchesResult> loadMatchesByStatus(com.google.android.gms.common.api.GamesApiClient client, final int invitationSortOrder, final int[] matchTurnStatuses)
  {
    // Uses client.enqueue rather than client.execute, unlike the other request methods here, so this request
    // is queued through a different path.
    return client.enqueue(new TurnBasedMultiplayerImpl.LoadMatchesImpl(client)
    {
      @Override
      protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl gamesClient)
        throws RemoteException
      {
        // Hands this request object to the games client together with the captured sort order and
        // status array.
        gamesClient.loadMatchesByStatus(this, invitationSortOrder, matchTurnStatuses);
      }
    });
  }

  /**
   * A failure resolves to InitiateMatchImpl's result, whose getMatch() is null, so callers check
   * the status first.
   */
  @Override
  public com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.InitiateMatchResult> createMatch(com.google.android.gms.common.api.GamesApiClient client, final com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig config)
  {
    // A new request object is built for every call, so two calls never share captured arguments.
    return client.execute(new TurnBasedMultiplayerImpl.InitiateMatchImpl(client)
    {
      @Override
      protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl gamesClient)
        throws RemoteException
      {
        gamesClient.createMatch(this, config);
      }
    });
  }

  /**
   * Same pattern as createMatch, but the single id is handed to the games client's c method, and
   * the result type is again InitiateMatchResult.
   */
  @Override
  public com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.InitiateMatchResult> a(com.google.android.gms.common.api.GamesApiClient client, final String id)
  {
    return client.execute(new TurnBasedMultiplayerImpl.InitiateMatchImpl(client)
    {
      @Override
      protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl gamesClient)
        throws RemoteException
      {
        gamesClient.c(this, id);
      }
    });
  }

  /**
   * Both ids are captured and sent in the order given; a failure resolves to LeaveMatchImpl's
   * result with a null match.
   */
  @Override
  public com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.LeaveMatchResult> leaveMatchDuringTurn(com.google.android.gms.common.api.GamesApiClient client, final String id, final String otherId)
  {
    return client.execute(new TurnBasedMultiplayerImpl.LeaveMatchImpl(client)
    {
      @Override
      protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl gamesClient)
        throws RemoteException
      {
        gamesClient.leaveMatchDuringTurn(this, id, otherId);
      }
    });
  }

  @Override
  public com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.UpdateMatchResult> takeTurn(com.google.android.gms.common.api.GamesApiClient client, String id, byte[] data, String otherId)
  {
    // The cast is needed because a bare null would match both the List and the varargs overloads
    // and fail to compile; it selects the varargs form.
    return takeTurn(client, id, data, otherId, (ParticipantResult[])null);
  }

  @Override
  public com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.UpdateMatchResult> takeTurn(com.google.android.gms.common.api.GamesApiClient client, String id, byte[] data, String otherId, List<ParticipantResult> results)
  {
    // A null list becomes a null array rather than an empty one; otherwise the list is copied into
    // an array of exactly its size, so a two-result list becomes a two-element array in the same
    // order.
    return takeTurn(client, id, data, otherId, results == null ? null : (ParticipantResult[])results.toArray(new ParticipantResult[results.size()]));
  }

  /**
   * Every takeTurn overload ends here; results may be null, empty or any length and is passed on
   * as given, together with id, data and otherId, to the games client's takeTurn.
   */
  @Override
  public com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.UpdateMatchResult> takeTurn(com.google.android.gms.common.api.GamesApiClient client, final String id, final byte[] data, final String otherId, final ParticipantResult... results)
  {
    return client.execute(new TurnBasedMultiplayerImpl.UpdateMatchImpl(client)
    {
      @Override
      protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl gamesClient)
        throws RemoteException
      {
        gamesClient.takeTurn(this, id, data, otherId, results);
      }
    });
  }

  @Override
  public com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.UpdateMatchResult> finishMatch(com.google.android.gms.common.api.GamesApiClient client, String id, byte[] data, List<ParticipantResult> results)
  {
    // Same list-to-array conversion as takeTurn: null stays null, otherwise the elements are
    // copied in order into an array sized to the list.
    return finishMatch(client, id, data, results == null ? null : (ParticipantResult[])results.toArray(new ParticipantResult[results.size()]));
  }

  /**
   * Final finishMatch form that the other overloads reach; unlike takeTurn it carries no second
   * participant id, only id, data and results.
   */
  @Override
  public com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.UpdateMatchResult> finishMatch(com.google.android.gms.common.api.GamesApiClient client, final String id, final byte[] data, final ParticipantResult... results)
  {
    return client.execute(new TurnBasedMultiplayerImpl.UpdateMatchImpl(client)
    {
      @Override
      protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl gamesClient)
        throws RemoteException
      {
        gamesClient.finishMatch(this, id, data, results);
      }
    });
  }

  /**
   * Uses 0 as the sort order and therefore goes through the enqueue path of the three-argument
   * form.
   */
  @Override
  public com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.LoadMatchesResult> loadMatchesByStatus(com.google.android.gms.common.api.GamesApiClient client, int[] matchTurnStatuses)
  {
    return loadMatchesByStatus(client, 0, matchTurnStatuses);
  }

  /**
   * The listener is first passed to client.registerListener and that call's return value, not the
   * listener itself, goes to the games client.
   */
  @Override
  public void registerMatchUpdateListener(com.google.android.gms.common.api.GamesApiClient client, com.google.android.gms.games.multiplayer.turnbased.OnTurnBasedMatchUpdateReceivedListener listener)
  {
    com.google.android.gms.games.internal.GamesClientImpl gamesClient = com.google.android.gms.games.Games.getGamesClientImpl(client, false);
    // When the lookup returns null, neither registerListener nor the games client call runs, and
    // the caller gets no error.
    if (gamesClient != null)
      gamesClient.registerMatchUpdateListener(client.registerListener(listener));
  }

  /**
   * Mirror of a(), except the id goes to the games client's d method.
   */
  @Override
  public com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.InitiateMatchResult> b(com.google.android.gms.common.api.GamesApiClient client, final String id)
  {
    return client.execute(new TurnBasedMultiplayerImpl.InitiateMatchImpl(client)
    {
      @Override
      protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl gamesClient)
        throws RemoteException
      {
        gamesClient.d(this, id);
      }
    });
  }

  /**
   * Takes no listener, so it cannot target one registration; it calls the no-argument
   * unregisterMatchUpdateListener, and does nothing when the lookup returns null.
   */
  @Override
  public void unregisterMatchUpdateListener(com.google.android.gms.common.api.GamesApiClient client)
  {
    com.google.android.gms.games.internal.GamesClientImpl gamesClient = com.google.android.gms.games.Games.getGamesClientImpl(client, false);
    if (gamesClient != null)
      gamesClient.unregisterMatchUpdateListener();
  }

  /**
   * Synchronous read; the value comes straight from the games client on each call and is not
   * stored here.
   */
  @Override
  public int getMaxMatchDataSize(com.google.android.gms.common.api.GamesApiClient client)
  {
    // Unlike the void calls here, this uses the one-argument lookup, so there is no null check
    // before getMaxMatchDataSize().
    return com.google.android.gms.games.Games.getGamesClientImpl(client).getMaxMatchDataSize();
  }

  /**
   * Returns nothing and builds no request: the id and the constant 1 go to the games client's
   * c(String, int), and the call is skipped when the lookup yields null.
   */
  @Override
  public void c(com.google.android.gms.common.api.GamesApiClient client, String id)
  {
    com.google.android.gms.games.internal.GamesClientImpl gamesClient = com.google.android.gms.games.Games.getGamesClientImpl(client, false);
    if (gamesClient != null)
      gamesClient.c(id, 1);
  }

  /**
   * Same shape as c(), but calls the games client's b(String, int) with the same constant 1.
   */
  @Override
  public void d(com.google.android.gms.common.api.GamesApiClient client, String id)
  {
    com.google.android.gms.games.internal.GamesClientImpl gamesClient = com.google.android.gms.games.Games.getGamesClientImpl(client, false);
    if (gamesClient != null)
      gamesClient.b(id, 1);
  }

  /**
   * Finishes with neither data nor results; both are null, and the cast again picks the varargs
   * overload over the List one.
   */
  @Override
  public com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.UpdateMatchResult> finishMatch(com.google.android.gms.common.api.GamesApiClient client, String id)
  {
    return finishMatch(client, id, null, (ParticipantResult[])null);
  }

  /**
   * Single-id form; unlike leaveMatchDuringTurn, it sends no second id to the games client.
   */
  @Override
  public com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.LeaveMatchResult> leaveMatch(com.google.android.gms.common.api.GamesApiClient client, final String id)
  {
    return client.execute(new TurnBasedMultiplayerImpl.LeaveMatchImpl(client)
    {
      @Override
      protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl gamesClient)
        throws RemoteException
      {
        gamesClient.leaveMatch(this, id);
      }
    });
  }

  /**
   * The id is used twice: given to CancelMatchImpl so a failed result can still report it, and
   * captured for the games client call.
   */
  @Override
  public com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.CancelMatchResult> cancelMatch(com.google.android.gms.common.api.GamesApiClient client, final String id)
  {
    return client.execute(new TurnBasedMultiplayerImpl.CancelMatchImpl(id, client)
    {
      @Override
      protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl gamesClient)
        throws RemoteException
      {
        gamesClient.cancelMatch(this, id);
      }
    });
  }

  /**
   * No pending result is returned; the dismissal is silently skipped when the lookup yields null.
   */
  @Override
  public void dismissMatch(com.google.android.gms.common.api.GamesApiClient client, String id)
  {
    com.google.android.gms.games.internal.GamesClientImpl gamesClient = com.google.android.gms.games.Games.getGamesClientImpl(client, false);
    if (gamesClient != null)
      gamesClient.dismissMatch(id);
  }

  /**
   * A failure resolves to LoadMatchImpl's result, whose getMatch() is null.
   */
  @Override
  public com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.LoadMatchResult> loadMatch(com.google.android.gms.common.api.GamesApiClient client, final String id)
  {
    // Queued with client.enqueue, like the int-array request, rather than client.execute.
    return client.enqueue(new TurnBasedMultiplayerImpl.LoadMatchImpl(client)
    {
      @Override
      protected void doExecute(com.google.android.gms.games.internal.GamesClientImpl gamesClient)
        throws RemoteException
      {
        gamesClient.loadMatch(this, id);
      }
    });
  }

  /**
   * The only base here that keeps state: the match id, fixed at construction, so even a failure
   * reports which match the cancel targeted.
   */
  private static abstract class CancelMatchImpl extends com.google.android.gms.games.Games.BaseGamesApiMethodImpl
  {
    private final String matchId;

    public CancelMatchImpl(String id, com.google.android.gms.common.api.GamesApiClient client)
    {
      super(client);
      this.matchId = id;
    }

    /**
     * Builds a result from a status alone; getMatchId() returns the id given to the constructor.
     */
    public com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.CancelMatchResult failedResult(final Status status)
    {
      return new com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.CancelMatchResult()
      {
        @Override
        public Status getStatus()
        {
          return status;
        }

        @Override
        public String getMatchId()
        {
          return TurnBasedMultiplayerImpl.CancelMatchImpl.this.matchId;
        }
      };
    }

    /**
     * Each base overrides createFailedResult this way, narrowing the generic Result to its own
     * typed failure built by failedResult.
     */
    @Override
    public com.google.android.gms.common.api.Result createFailedResult(Status status)
    {
      return failedResult(status);
    }
  }

  /**
   * Base for the takeTurn and finishMatch requests; the private constructor is still reachable
   * from the enclosing class's anonymous subclasses.
   */
  private static abstract class UpdateMatchImpl extends com.google.android.gms.games.Games.BaseGamesApiMethodImpl
  {
    private UpdateMatchImpl(com.google.android.gms.common.api.GamesApiClient client)
    {
      super(client);
    }

    /**
     * The status is captured as a final parameter and getStatus() returns it unchanged, so the
     * result reports exactly the failure it was built with.
     */
    public com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.UpdateMatchResult failedResult(final Status status)
    {
      return new com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.UpdateMatchResult()
      {
        @Override
        public Status getStatus()
        {
          return status;
        }

        @Override
        public TurnBasedMatch getMatch()
        {
          // A status-only result never includes a match, so callers must check the status before
          // using getMatch().
          return null;
        }
      };
    }

    @Override
    public com.google.android.gms.common.api.Result createFailedResult(Status status)
    {
      return failedResult(status);
    }
  }

  /**
   * Base for both leave requests; its failure result pairs the given status with a null match,
   * like UpdateMatchImpl's.
   */
  private static abstract class LeaveMatchImpl extends com.google.android.gms.games.Games.BaseGamesApiMethodImpl
  {
    private LeaveMatchImpl(com.google.android.gms.common.api.GamesApiClient client)
    {
      super(client);
    }

    public com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.LeaveMatchResult failedResult(final Status status)
    {
      return new com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.LeaveMatchResult()
      {
        @Override
        public Status getStatus()
        {
          return status;
        }

        @Override
        public TurnBasedMatch getMatch()
        {
          return null;
        }
      };
    }

    @Override
    public com.google.android.gms.common.api.Result createFailedResult(Status status)
    {
      return failedResult(status);
    }
  }

  /**
   * Status-only result holder; the match buffer it returns is built from an empty Bundle, and release()
   * does nothing.
   */
  static abstract class LoadMatchesImpl extends com.google.android.gms.games.Games.BaseGamesApiMethodImpl
  {
    /**
     * Package-private, so LoadMatchesOfGameCall in this package can extend it as well as the
     * anonymous request in loadMatchesByStatus.
     */
    LoadMatchesImpl(com.google.android.gms.common.api.GamesApiClient client)
    {
      super(client);
    }

    public com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.LoadMatchesResult failedResult(final Status status)
    {
      return new com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.LoadMatchesResult()
      {
        @Override
        public Status getStatus()
        {
          return status;
        }

        @Override
        public void release()
        {
        }

        @Override
        public com.google.android.gms.games.multiplayer.turnbased.LoadMatchesResponse getMatches()
        {
          // A new empty-Bundle object on each call, so getMatches() is never null here even when the result
          // only holds a failure status.
          return new com.google.android.gms.games.multiplayer.turnbased.LoadMatchesResponse(new Bundle());
        }
      };
    }

    @Override
    public com.google.android.gms.common.api.Result createFailedResult(Status status)
    {
      return failedResult(status);
    }
  }

  /**
   * Base for loadMatch; failed results carry the status and a null match, so the same status check
   * applies before getMatch().
   */
  private static abstract class LoadMatchImpl extends com.google.android.gms.games.Games.BaseGamesApiMethodImpl
  {
    private LoadMatchImpl(com.google.android.gms.common.api.GamesApiClient client)
    {
      super(client);
    }

    public com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.LoadMatchResult failedResult(final Status status)
    {
      return new com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.LoadMatchResult()
      {
        @Override
        public Status getStatus()
        {
          return status;
        }

        @Override
        public TurnBasedMatch getMatch()
        {
          return null;
        }
      };
    }

    @Override
    public com.google.android.gms.common.api.Result createFailedResult(Status status)
    {
      return failedResult(status);
    }
  }

  /**
   * Status-only result holder for single-match requests; getMatch() is always null.
   */
  static abstract class InitiateMatchImpl extends com.google.android.gms.games.Games.BaseGamesApiMethodImpl
  {
    /**
     * Package-private, so TurnBasedMultiplayerImpl$3 and TurnBasedMultiplayerImpl$4 in this
     * package can extend it alongside the requests from createMatch, a() and b().
     */
    InitiateMatchImpl(com.google.android.gms.common.api.GamesApiClient client)
    {
      super(client);
    }

    public com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.InitiateMatchResult failedResult(final Status status)
    {
      return new com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer.InitiateMatchResult()
      {
        @Override
        public Status getStatus()
        {
          return status;
        }

        @Override
        public TurnBasedMatch getMatch()
        {
          return null;
        }
      };
    }

    @Override
    public com.google.android.gms.common.api.Result createFailedResult(Status status)
    {
      return failedResult(status);
    }
  }
}
