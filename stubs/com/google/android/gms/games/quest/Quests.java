/*
 * Stand-in for the Play Games client API (Play services is a host program, not rebuilt): only the
 * members that com.google.android.gms.games.internal.impl and its example call, under the names
 * that code uses.
 */
package com.google.android.gms.games.quest;

import android.content.Intent;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.quest.Milestone;
import com.google.android.gms.games.quest.Quest;

public interface Quests {

	void unregisterQuestUpdateListener(com.google.android.gms.common.api.GamesApiClient apiClient);

	Intent getQuestIntent(com.google.android.gms.common.api.GamesApiClient apiClient, String questId);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.quest.Quests.ClaimMilestoneResult> claim(com.google.android.gms.common.api.GamesApiClient apiClient, String questId, String milestoneId);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.quest.Quests.LoadQuestsResult> loadByIds(com.google.android.gms.common.api.GamesApiClient apiClient, boolean forceReload, String... questIds);

	void registerQuestUpdateListener(com.google.android.gms.common.api.GamesApiClient apiClient, com.google.android.gms.games.quest.QuestUpdateListener listener);

	Intent getQuestsIntent(com.google.android.gms.common.api.GamesApiClient apiClient, int[] questSelectors);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.quest.Quests.LoadQuestsResult> load(com.google.android.gms.common.api.GamesApiClient apiClient, int[] questSelectors, int sortOrder, boolean forceReload);

	com.google.android.gms.common.api.GamesPendingResult<com.google.android.gms.games.quest.Quests.AcceptQuestResult> accept(com.google.android.gms.common.api.GamesApiClient apiClient, String questId);

	void showStateChangedPopup(com.google.android.gms.common.api.GamesApiClient apiClient, String questId);


	/** A result of this API. */
	interface AcceptQuestResult extends Result {
		Status getStatus();
		Quest getQuest();
	}

	/** A result of this API. */
	interface ClaimMilestoneResult extends Result {
		Status getStatus();
		Milestone getMilestone();
		Quest getQuest();
	}

	/** A result of this API. */
	interface LoadQuestsResult extends Result {
		Status getStatus();
		void release();
		com.google.android.gms.games.quest.QuestBuffer getQuests();
	}
}

