/*
 * Holds the service-status result that ApiResponseParser builds and
 * RequestRouter.fetchServiceStatus returns. It carries success and alive flags, identifiers, the
 * next check date, and a code with its label. All fields are plain mutable values: the booleans
 * are false and the strings null until set.
 */
package com.dorvarix.model;

public class ServiceStatus {

	private boolean success;
	private String id;
	private String statId;
	private boolean alive;
	/**
	 * Kept as the raw string; nothing here parses it as a date.
	 */
	private String nextStatusCheckDate;
	private String code;
	private String label;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStatId() {
		return statId;
	}

	public void setStatId(String statId) {
		this.statId = statId;
	}

	public boolean isAlive() {
		return alive;
	}

	public void setAlive(boolean alive) {
		this.alive = alive;
	}

	public String getNextStatusCheckDate() {
		return nextStatusCheckDate;
	}

	public void setNextStatusCheckDate(String nextStatusCheckDate) {
		this.nextStatusCheckDate = nextStatusCheckDate;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		// Lists every field, for logging.
		return "ServiceStatus [success=" + success + ", id=" + id + ", statId="
				+ statId + ", isAlive=" + alive + ", nextStausCheckingDate="
				+ nextStatusCheckDate + ", code=" + code + ", label=" + label
				+ "]";

	}

}
