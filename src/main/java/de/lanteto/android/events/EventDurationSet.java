/*
 * Holds an event's start and end date plus a list of time slots, and moves them between components
 * as a Parcelable. writeToParcel and readFromParcel must keep the same field order: start date,
 * end date, slot count, then the typed slot list.
 */
package de.lanteto.android.events;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class EventDurationSet implements Parcelable {

	public String startDate;
	public String endDate;
	public ArrayList<EventDurationTimeSet> durationTimeSets = new ArrayList<EventDurationTimeSet>();

	public EventDurationSet() {
	}

	private EventDurationSet(Parcel in) {
		readFromParcel(in);
	}

	public void addDurationTime(String fromTime, String untilTime, String schedule, String scheduleNote, String admission) {
		durationTimeSets.add(new EventDurationTimeSet(fromTime, untilTime, schedule, scheduleNote, admission));
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Null dates are written as empty strings because readFromParcel turns empty strings back into
	 * null. A null or empty list is written as count 0 with no list following.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString((startDate != null)?startDate:"");
		dest.writeString((endDate != null)?endDate:"");
		if (durationTimeSets != null && durationTimeSets.size() > 0) {
			dest.writeInt(durationTimeSets.size());
			dest.writeTypedList(durationTimeSets);
		} else {
			dest.writeInt(0);
		}
	}

	public static final Parcelable.Creator<EventDurationSet> CREATOR = new Parcelable.Creator<EventDurationSet>() {
		public EventDurationSet createFromParcel(Parcel in) {
			return new EventDurationSet(in);
		}

		public EventDurationSet[] newArray(int size) {
			return new EventDurationSet[size];
		}
	};

	private void readFromParcel(Parcel in) {
		startDate = in.readString();
		if (startDate.length() == 0) {
			startDate = null;
		}
		endDate = in.readString();
		if (endDate.length() == 0) {
			endDate = null;
		}
		// The count only decides whether a list follows. readTypedList fills the list that the
		// field initializer has already created.
		if (in.readInt() > 0) {
			in.readTypedList(durationTimeSets, EventDurationTimeSet.CREATOR);
		}
	}

	
}
