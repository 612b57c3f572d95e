/*
 * Read-only model of one subscription plan, filled by Jackson from annotated fields: codes and
 * titles, date strings, access flags, a quota day count and status flags. Dates stay as the raw
 * strings from the JSON and are not parsed here. DisneyPlan overrides the two date getters to read
 * other keys.
 */
package melnevex.lib.ookbeeme.service.subscription;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SubscriptionPlan {

	@JsonProperty("subscriptionPlanCode")
	private String planCode;

	@JsonProperty("subscriptionPlanDescription")
	private String planDescription;

	@JsonProperty("title")
	private String title;

	/**
	 * Two date pairs exist: startDateUtc and endDateUtc here, planStartDateUtc and planEndDateUtc
	 * further down, each bound to its own key and returned unchanged.
	 */
	@JsonProperty("startDateUtc")
	private String startDateUtc;

	@JsonProperty("endDateUtc")
	private String endDateUtc;

	@JsonProperty("canAccessBackIssues")
	private boolean canAccessBackIssues;

	@JsonProperty("canAccessLatestIssues")
	private boolean canAccessLatestIssues;

	@JsonProperty("canAccessNewspapers")
	private boolean canAccessNewspapers;

	/**
	 * An int, so it stays at zero when the key is absent.
	 */
	@JsonProperty("quotaDayCount")
	private int quotaDayCount;

	/**
	 * The JSON key isAutoRenewal maps to the field autoRenewal; isActive, isCancellable and
	 * isTrial follow the same pattern.
	 */
	@JsonProperty("isAutoRenewal")
	private boolean autoRenewal;


    @JsonProperty("isActive")
    private boolean active;


    @JsonProperty("isCancellable")
    private boolean cancellable;


    @JsonProperty("isTrial")
    private boolean trial;


    @JsonProperty("shortName")
    private String shortName;


    @JsonProperty("sourceDescription")
    private String sourceDescription;


    @JsonProperty("planStartDateUtc")
    private String planStartDateUtc;


    @JsonProperty("planEndDateUtc")
    private String planEndDateUtc;


    @JsonProperty("subscriptionId")
    private String subscriptionId;

    @JsonProperty("purchaseCode")
    private String purchaseCode;


    public boolean isTrial() {
        return trial;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isCancellable() {
        return cancellable;
    }

    public String getShortName() {
        return shortName;
    }

    public String getSourceDescription() {
        return sourceDescription;
    }

    public String getPlanStartDateUtc() {
        return planStartDateUtc;
    }

    public String getPlanEndDateUtc() {
        return planEndDateUtc;
    }

    public String getPurchaseCode() {
        return purchaseCode;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public String getPlanCode() {
		return planCode;
	}

	public String getPlanDescription() {
		return planDescription;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * For a DisneyPlan this getter is overridden and returns the effective start date instead.
	 */
	public String getStartDateUtc() {
		return startDateUtc;
	}

	public String getEndDateUtc() {
		return endDateUtc;
	}

	public boolean canAccessBackIssues() {
		return canAccessBackIssues;
	}

	public boolean canAccessLatestIssues() {
		return canAccessLatestIssues;
	}

	public boolean canAccessNewspapers() {
		return canAccessNewspapers;
	}

	public int getQuotaDayCount() {
		return quotaDayCount;
	}

	public boolean isAutoRenewal() {
		return autoRenewal;
	}
}
