package com.calldorado.data;

/** How much of the calls an ad provider covered, and for how long (the server's coverage list). */
public class ProviderCoverage {
	private String provider;
	private double coverage;
	private int duration;

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public void setCoverage(double coverage) {
		this.coverage = coverage;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	@Override
	public String toString() {
		return provider + ": " + coverage + " for " + duration;
	}
}
