/*
 * Describes one time slot of an event (start and end time, schedule, schedule note and admission)
 * and parcels these as five strings in that fixed order.
 */
package de.lanteto.android.events;

import android.os.Parcel;
import android.os.Parcelable;

public class EventDurationTimeSet implements Parcelable {

	public String startTime;
	public String endTime;
	public String schedule;
	public String scheduleNote;
	public String admission;

	public EventDurationTimeSet(Parcel in) {
		readFromParcel(in);
	}

	public EventDurationTimeSet(String fromTime, String untilTime, String schedule, String scheduleNote, String admission) {
		this.startTime = fromTime;
		this.endTime = untilTime;
		this.schedule = schedule;
		this.scheduleNote = scheduleNote;
		this.admission = admission;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Each null field is written as an empty string, so after a round trip both null and empty
	 * fields come back as null. The order must match readFromParcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString((startTime != null)?startTime:"");
		dest.writeString((endTime != null)?endTime:"");
		dest.writeString((schedule != null)?schedule:"");
		dest.writeString((scheduleNote != null)?scheduleNote:"");
		dest.writeString((admission != null)?admission:"");
	}

	public static final Parcelable.Creator<EventDurationTimeSet> CREATOR = new Parcelable.Creator<EventDurationTimeSet>() {
		public EventDurationTimeSet createFromParcel(Parcel in) {
			return new EventDurationTimeSet(in);
		}

		public EventDurationTimeSet[] newArray(int size) {
			return new EventDurationTimeSet[size];
		}
	};

	/**
	 * Reads the five strings in write order. An empty string becomes null, so an admission of ""
	 * comes back as null.
	 */
	private void readFromParcel(Parcel in) {
		startTime = in.readString();
		if (startTime.length() == 0) {
			startTime = null;
		}
		endTime = in.readString();
		if (endTime.length() == 0) {
			endTime = null;
		}
		schedule = in.readString();
		if (schedule.length() == 0) {
			schedule = null;
		}
		scheduleNote = in.readString();
		if (scheduleNote.length() == 0) {
			scheduleNote = null;
		}
		admission = in.readString();
		if (admission.length() == 0) {
			admission = null;
		}
	}

}
