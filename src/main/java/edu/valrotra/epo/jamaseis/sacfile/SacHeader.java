package edu.valrotra.epo.jamaseis.sacfile;

/**
 * Byte offsets of the fields in the header of a SAC file.
 */
public interface SacHeader {

	/**
	 * Delta: Sample interval Type: float Default: -12345
	 */
	short DELTA = 0;
	/**
	 * Depmin: Minimum value of this time series Type: float Default: -12345
	 */
	short DEPMIN = DELTA + Float.BYTES;
	/**
	 * Depmax: Maximum value of this time series Type: float Default: -12345
	 */
	short DEPMAX = DEPMIN + Float.BYTES;
	/**
	 * Scale: Scale factor applied (unused) Type: float Default: -12345
	 */
	short SCALE = DEPMAX + Float.BYTES;
	/**
	 * Odelta: Original sample interval if resampled Type: float Default: -12345
	 */
	short ODELTA = SCALE + Float.BYTES;
	/**
	 * B: Beginning time Type: float Default: 0
	 */
	short B = ODELTA + Float.BYTES;
	/**
	 * E: Ending time Type: float Default: -12345
	 */
	short E = B + Float.BYTES;
	/**
	 * O: Event origin time Type: float Default: -12345
	 */
	short O = E + Float.BYTES;
	/**
	 * A: First arrival time Type: float Default: -12345
	 */
	short A = O + Float.BYTES;
	/**
	 * INTERNAL1 Type: float Default: -12345
	 */
	short INTERNAL1 = A + Float.BYTES;
	/**
	 * T0: User defined time picks Type: float Default: -12345
	 */
	short T0 = INTERNAL1 + Float.BYTES;
	/**
	 * T1: User defined time picks Type: float Default: -12345
	 */
	short T1 = T0 + Float.BYTES;
	/**
	 * T2: User defined time picks Type: float Default: -12345
	 */
	short T2 = T1 + Float.BYTES;
	/**
	 * T3: User defined time picks Type: float Default: -12345
	 */
	short T3 = T2 + Float.BYTES;
	/**
	 * T4: User defined time picks Type: float Default: -12345
	 */
	short T4 = T3 + Float.BYTES;
	/**
	 * T5: User defined time picks Type: float Default: -12345
	 */
	short T5 = T4 + Float.BYTES;
	/**
	 * T6: User defined time picks Type: float Default: -12345
	 */
	short T6 = T5 + Float.BYTES;
	/**
	 * T7: User defined time picks Type: float Default: -12345
	 */
	short T7 = T6 + Float.BYTES;
	/**
	 * T8: User defined time picks Type: float Default: -12345
	 */
	short T8 = T7 + Float.BYTES;
	/**
	 * T9: User defined time picks Type: float Default: -12345
	 */
	short T9 = T8 + Float.BYTES;
	/**
	 * F: Event end, freq.. surface wave fields Type: float Default: -12345
	 */
	short F = T9 + Float.BYTES;
	/**
	 * RESP0: Instrument Responses Type: float Default: -12345
	 */
	short RESP0 = F + Float.BYTES;
	/**
	 * RESP1: Instrument Responses Type: float Default: -12345
	 */
	short RESP1 = RESP0 + Float.BYTES;
	/**
	 * RESP2: Instrument Responses Type: float Default: -12345
	 */
	short RESP2 = RESP1 + Float.BYTES;
	/**
	 * RESP3: Instrument Responses Type: float Default: -12345
	 */
	short RESP3 = RESP2 + Float.BYTES;
	/**
	 * RESP4: Instrument Responses Type: float Default: -12345
	 */
	short RESP4 = RESP3 + Float.BYTES;
	/**
	 * RESP5: Instrument Responses Type: float Default: -12345
	 */
	short RESP5 = RESP4 + Float.BYTES;
	/**
	 * RESP6: Instrument Responses Type: float Default: -12345
	 */
	short RESP6 = RESP5 + Float.BYTES;
	/**
	 * RESP7: Instrument Responses Type: float Default: -12345
	 */
	short RESP7 = RESP6 + Float.BYTES;
	/**
	 * RESP8: Instrument Responses Type: float Default: -12345
	 */
	short RESP8 = RESP7 + Float.BYTES;
	/**
	 * RESP9: Instrument Responses Type: float Default: -12345
	 */
	short RESP9 = RESP8 + Float.BYTES;
	/**
	 * Station Latitude (degrees, north positive) Type: float Default: -12345
	 */
	short STLA = RESP9 + Float.BYTES;
	/**
	 * Station Longitude (degrees, east positive) Type: float Default: -12345
	 */
	short STLO = STLA + Float.BYTES;
	/**
	 * STEL: Station Elevation (meters) Type: float Default: -12345
	 */
	short STEL = STLO + Float.BYTES;
	/**
	 * STDP: Station Depth (m) Type: float Default: -12345
	 */
	short STDP = STEL + Float.BYTES;
	/**
	 * EVLA: Event Latitude (degrees north positive) Type: float Default: -12345
	 */
	short EVLA = STDP + Float.BYTES;
	/**
	 * EVLO: Event Longitude (degrees east positive) Type: float Default: -12345
	 */
	short EVLO = EVLA + Float.BYTES;
	/**
	 * EVEL: Event Elevation (meters) Type: float Default: -12345
	 */
	short EVEL = EVLO + Float.BYTES;
	/**
	 * EVDP: Event Depth (Km) Type: float Default: -12345
	 */
	short EVDP = EVEL + Float.BYTES;
	/**
	 * MAG: Event Magnitude Type: float Default: -12345
	 */
	short MAG = EVDP + Float.BYTES;
	/**
	 * User defined variable Type: float Default: -12345
	 */
	short USER0 = MAG + Float.BYTES;
	/**
	 * User defined variable Type: float Default: -12345
	 */
	short USER1 = USER0 + Float.BYTES;
	/**
	 * User defined variable Type: float Default: -12345
	 */
	short USER2 = USER1 + Float.BYTES;
	/**
	 * User defined variable Type: float Default: -12345
	 */
	short USER3 = USER2 + Float.BYTES;
	/**
	 * User defined variable Type: float Default: -12345
	 */
	short USER4 = USER3 + Float.BYTES;
	/**
	 * User defined variable Type: float Default: -12345
	 */
	short USER5 = USER4 + Float.BYTES;
	/**
	 * User defined variable Type: float Default: -12345
	 */
	short USER6 = USER5 + Float.BYTES;
	/**
	 * User defined variable Type: float Default: -12345
	 */
	short USER7 = USER6 + Float.BYTES;
	/**
	 * User defined variable Type: float Default: -12345
	 */
	short USER8 = USER7 + Float.BYTES;
	/**
	 * User defined variable Type: float Default: -12345
	 */
	short USER9 = USER8 + Float.BYTES;
	/**
	 * Station to event distance (Km) Type: float Default: -12345
	 */
	short DIST = USER9 + Float.BYTES;
	/**
	 * Event to station azimuth Type: float Default: -12345
	 */
	short AZ = DIST + Float.BYTES;
	/**
	 * Station to event azimuth (back azimuth) Type: float Default: -12345
	 */
	short BAZ = AZ + Float.BYTES;
	/**
	 * Station to event great circle distance (degrees) Type: float Default:
	 * -12345
	 */
	short GCARC = BAZ + Float.BYTES;
	/**
	 * Internal Type: float Default: -12345
	 */
	short INTERNAL2 = GCARC + Float.BYTES;
	/**
	 * Internal Type: float Default: -12345
	 */
	short INTERNAL3 = INTERNAL2 + Float.BYTES;
	/**
	 * Depmean: Mean value of this time series Type: float Default: -12345
	 */
	short DEPMEN = INTERNAL3 + Float.BYTES;
	/**
	 * CMPAZ: Component azimuth (degress clockwise from north) Type: float
	 * Default: -12345
	 */
	short CMPAZ = DEPMEN + Float.BYTES;
	/**
	 * CMPINC: Component inclination (degrees from vertical) Type: float
	 * Default: -12345
	 */
	short CMPINC = CMPAZ + Float.BYTES;
	/**
	 * XMINimum: Minimum value of X (if spectral file) Type: float Default:
	 * -12345
	 */
	short XMINIMUM = CMPINC + Float.BYTES;
	/**
	 * XMAXimum: Maximum value of X (if spectral file) Type: float Default:
	 * -12345
	 */
	short XMAXIMUM = XMINIMUM + Float.BYTES;
	/**
	 * YMINimum: Minimum value of Y (if spectral file) Type: float Default:
	 * -12345
	 */
	short YMINIMUM = XMAXIMUM + Float.BYTES;
	/**
	 * YMAXimum: Maximum value of Y (if spectral file) Type: float Default:
	 * -12345
	 */
	short YMAXIMUM = YMINIMUM + Float.BYTES;
	/**
	 * Unused Type: float Default: -12345
	 */
	short UNUSED1 = YMAXIMUM + Float.BYTES;
	/**
	 * Unused Type: float Default: -12345
	 */
	short UNUSED2 = UNUSED1 + Float.BYTES;
	/**
	 * Unused Type: float Default: -12345
	 */
	short UNUSED3 = UNUSED2 + Float.BYTES;
	/**
	 * Unused Type: float Default: -12345
	 */
	short UNUSED4 = UNUSED3 + Float.BYTES;
	/**
	 * Unused Type: float Default: -12345
	 */
	short UNUSED5 = UNUSED4 + Float.BYTES;
	/**
	 * Unused Type: float Default: -12345
	 */
	short UNUSED6 = UNUSED5 + Float.BYTES;
	/**
	 * Unused Type: float Default: -12345
	 */
	short UNUSED7 = UNUSED6 + Float.BYTES;
	/**
	 * NZYEAR: GMT year corresponding to reference (zero) time in file Type:
	 * integer Default: -12345
	 */
	short NZYEAR = UNUSED7 + Float.BYTES;
	/**
	 * NZJDAY: GMT julian day Type: integer Default: -12345
	 */
	short NZJDAY = NZYEAR + Integer.BYTES;
	/**
	 * NZHOUR: GMT hour Type: integer Default: -12345
	 */
	short NZHOUR = NZJDAY + Integer.BYTES;
	/**
	 * NZMIN: GMT minute Type: integer Default: -12345
	 */
	short NZMIN = NZHOUR + Integer.BYTES;
	/**
	 * NZSEC: GMT second Type: integer Default: -12345
	 */
	short NZSEC = NZMIN + Integer.BYTES;
	/**
	 * NZMSEC: GMT millisecond Type: integer Default: -12345
	 */
	short NZMSEC = NZSEC + Integer.BYTES;
	/**
	 * NVHDR: Header version number Type: integer Default: 6
	 */
	short NVHDR = NZMSEC + Integer.BYTES;
	/**
	 * NORID: Origin ID Type: integer Default: -12345
	 */
	short NORID = NVHDR + Integer.BYTES;
	/**
	 * NEVID: Event ID Type: integer Default: -12345
	 */
	short NEVID = NORID + Integer.BYTES;
	/**
	 * NPTS: Number of points per data component Type: integer Default: -12345
	 */
	short NPTS = NEVID + Integer.BYTES;
	/**
	 * Internal Type: integer Default: -12345
	 */
	short INTERNAL4 = NPTS + Integer.BYTES;
	/**
	 * NWFID: Waveform ID Type: integer Default: -12345
	 */
	short NWFID = INTERNAL4 + Integer.BYTES;
	/**
	 * NXSIZE: Spectral length Type: integer Default: -12345
	 */
	short NXSIZE = NWFID + Integer.BYTES;
	/**
	 * NYSIZE: Spectral width Type: integer Default: -12345
	 */
	short NYSIZE = NXSIZE + Integer.BYTES;
	/**
	 * Unused Type: integer Default: -12345
	 */
	short UNUSED8 = NYSIZE + Integer.BYTES;
	/**
	 * IFTYPE: Type of file Type: integer, legal values( from the file
	 * sac.h ) ITIME 1 IRLIM 2 IAMPH 3 IXY 4 IUNKN 5 IDISP 6 IVEL 7 IACC 8
	 * IB 9 IDAY 10 IO 11 IA 12 Default: 1
	 */
	short IFTYPE = UNUSED8 + Integer.BYTES;
	/**
	 * IDEP: Type of Dependent variable Type: integer, legal values ( from
	 * the file sac.h ) IUNKN 5 IDISP 6 IVEL 7 IVOLTS 8 IACC 9 Default: 5
	 */
	short IDEP = IFTYPE + Integer.BYTES;
	/**
	 * IZTYPE: Zero time of file Type: integer, legal values ( from the
	 * file sac.h ) IUNKN 5 IB 9 IDAY 10 IO 11 IA 12 ITn 13 IIT0 14 IT1 15
	 * IT2 16 IT3 17 IT4 18 IT5 19 IT6 20 IT7 21 IT8 22 IT9 23 Default: 10
	 */
	short IZTYPE = IDEP + Integer.BYTES;
	/**
	 * UNUSED9 Type: integer Default: -12345
	 */
	short UNUSED9 = IZTYPE + Integer.BYTES;
	/**
	 * IINST: Recording instrument Type: integer (Default: -12345)
	 */
	short IINST = UNUSED9 + Integer.BYTES;
	/**
	 * ISTREG: Station geographic region Type: integer (Default: -12345)
	 */
	short ISTREG = IINST + Integer.BYTES;
	/**
	 * IEVREG: Event geographic region Type: integer (Default: -12345)
	 */
	short IEVREG = ISTREG + Integer.BYTES;
	/**
	 * IEVTYP: Event type Type: integer Default: -12345
	 */
	short IEVTYP = IEVREG + Integer.BYTES;
	/**
	 * IQUAL: Quality of data Type: integer Default: -12345
	 */
	short IQUAL = IEVTYP + Integer.BYTES;
	/**
	 * ISYNTH: Synthetic data flag Type: integer Default: -12345
	 */
	short ISYNTH = IQUAL + Integer.BYTES;
	/**
	 * IMAGTYP Type: integer Default: -12345
	 */
	short IMAGTYP = ISYNTH + Integer.BYTES;
	/**
	 * IMAGSRC Type: integer Default: -12345
	 */
	short IMAGSRC = IMAGTYP + Integer.BYTES;
	/**
	 * UNUSED10 Type: integer Default: -12345
	 */
	short UNUSED10 = IMAGSRC + Integer.BYTES;
	/**
	 * UNUSED11 Type: integer Default: -12345
	 */
	short UNUSED11 = UNUSED10 + Integer.BYTES;
	/**
	 * UNUSED12 Type: integer Default: -12345
	 */
	short UNUSED12 = UNUSED11 + Integer.BYTES;
	/**
	 * UNUSED13 Type: integer Default: -12345
	 */
	short UNUSED13 = UNUSED12 + Integer.BYTES;
	/**
	 * UNUSED14 Type: integer Default: -12345
	 */
	short UNUSED14 = UNUSED13 + Integer.BYTES;
	/**
	 * UNUSED15 Type: integer Default: -12345
	 */
	short UNUSED15 = UNUSED14 + Integer.BYTES;
	/**
	 * UNUSED16 Type: integer Default: -12345
	 */
	short UNUSED16 = UNUSED15 + Integer.BYTES;
	/**
	 * UNUSED17 Type: integer Default: -12345
	 */
	short UNUSED17 = UNUSED16 + Integer.BYTES;
	/**
	 * LEVEN: TRUE if data is evenly spaced Type: logical Default: TRUE
	 */
	short LEVEN = UNUSED17 + Integer.BYTES;
	/**
	 * LPSPOL: TRUE if station components have positive polarity Type:
	 * logical Default: TRUE
	 */
	short LPSPOL = LEVEN + Integer.BYTES;
	/**
	 * LOVROK: TRUE if it is okay to overwrite this file on disk Type:
	 * logical Default: TRUE
	 */
	short LOVROK = LPSPOL + Integer.BYTES;
	/**
	 * LCALDA: TRUE if DIST, AZ, BAZ, and GCARC are to be calculated from
	 * stlo et al Type: logical Default: TRUE
	 */
	short LCALDA = LOVROK + Integer.BYTES;
	/**
	 * UNUSED18:
	 */
	short UNUSED18 = LCALDA + Integer.BYTES;
	/**
	 * KSTNM1 - KSTNM2: Station name Type: character*8 Default: -12345
	 */
	short KSTNM111 = UNUSED18 + Integer.BYTES;
	/**
	 * KSTNM1 - KSTNM2: Station name Type: character*8 Default: -12345
	 */
	short KSTNM112 = KSTNM111 + Integer.BYTES;
	/**
	 * KEVNM1 - KEVNM2: Event name Type: character*16 Default: -12345
	 */
	short KEVNM1 = KSTNM112 + Integer.BYTES;
	/**
	 * KEVNM1 - KEVNM2: Event name Type: character*16 Default: -12345
	 */
	short KEVNM2 = KEVNM1 + Integer.BYTES;
	/**
	 * KEVNM1 - KEVNM2: Event name Type: character*16 Default: -12345
	 */
	short KEVNM3 = KEVNM2 + Integer.BYTES;
	/**
	 * KEVNM1 - KEVNM2: Event name Type: character*16 Default: -12345
	 */
	short KEVNM4 = KEVNM3 + Integer.BYTES;
	/**
	 * KHOLE: Generic name of recording Type: character*8 Default: -12345
	 */
	short KHOLE1 = KEVNM4 + Integer.BYTES;
	/**
	 * KHOLE: Generic name of recording Type: character*8 Default: -12345
	 */
	short KHOLE2 = KHOLE1 + Integer.BYTES;
	/**
	 * KO: Event origin time identification Type: character*8 Default:
	 * -12345
	 */
	short KO1 = KHOLE2 + Integer.BYTES;
	/**
	 * KO: Event origin time identification Type: character*8 Default:
	 * -12345
	 */
	short KO2 = KO1 + Integer.BYTES;
	/**
	 * KA: First arrival time identification Type: character*8 Default:
	 * -12345
	 */
	short KA1 = KO2 + Integer.BYTES;
	/**
	 * KA: First arrival time identification Type: character*8 Default:
	 * -12345
	 */
	short KA2 = KA1 + Integer.BYTES;
	/**
	 * KT0: Time pick 0 identification Type: character*8 Default: -12345
	 */
	short KT0_1 = KA2 + Integer.BYTES;
	/**
	 * KT0: Time pick 0 identification Type: character*8 Default: -12345
	 */
	short KT0_2 = KT0_1 + Integer.BYTES;
	/**
	 * KT1: Time pick 1 identification Type: character*8 Default: -12345
	 */
	short KT1_1 = KT0_2 + Integer.BYTES;
	/**
	 * KT1: Time pick 1 identification Type: character*8 Default: -12345
	 */
	short KT1_2 = KT1_1 + Integer.BYTES;
	/**
	 * KT2: Time pick 2 identification Type: character*8 Default: -12345
	 */
	short KT2_1 = KT1_2 + Integer.BYTES;
	/**
	 * KT2: Time pick 2 identification Type: character*8 Default: -12345
	 */
	short KT2_2 = KT2_1 + Integer.BYTES;
	/**
	 * KT3: Time pick 3 identification Type: character*8 Default: -12345
	 */
	short KT3_1 = KT2_2 + Integer.BYTES;
	/**
	 * KT3: Time pick 3 identification Type: character*8 Default: -12345
	 */
	short KT3_2 = KT3_1 + Integer.BYTES;
	/**
	 * KT4: Time pick 4 identification Type: character*8 Default: -12345
	 */
	short KT4_1 = KT3_2 + Integer.BYTES;
	/**
	 * KT4: Time pick 4 identification Type: character*8 Default: -12345
	 */
	short KT4_2 = KT4_1 + Integer.BYTES;
	/**
	 * KT5: Time pick 5 identification Type: character*8 Default: -12345
	 */
	short KT5_1 = KT4_2 + Integer.BYTES;
	/**
	 * KT5: Time pick 5 identification Type: character*8 Default: -12345
	 */
	short KT5_2 = KT5_1 + Integer.BYTES;
	/**
	 * KT6: Time pick 6 identification Type: character*8 Default: -12345
	 */
	short KT6_1 = KT5_2 + Integer.BYTES;
	/**
	 * KT6: Time pick 6 identification Type: character*8 Default: -12345
	 */
	short KT6_2 = KT6_1 + Integer.BYTES;
	/**
	 * KT7: Time pick 7 identification Type: character*8 Default: -12345
	 */
	short KT7_1 = KT6_2 + Integer.BYTES;
	/**
	 * KT7: Time pick 7 identification Type: character*8 Default: -12345
	 */
	short KT7_2 = KT7_1 + Integer.BYTES;
	/**
	 * KT8: Time pick 8 identification Type: character*8 Default: -12345
	 */
	short KT8_1 = KT7_2 + Integer.BYTES;
	/**
	 * KT8: Time pick 8 identification Type: character*8 Default: -12345
	 */
	short KT8_2 = KT8_1 + Integer.BYTES;
	/**
	 * KT9: Time pick 9 identification Type: character*8 Default: -12345
	 */
	short KT9_1 = KT8_2 + Integer.BYTES;
	/**
	 * KT9: Time pick 9 identification Type: character*8 Default: -12345
	 */
	short KT9_2 = KT9_1 + Integer.BYTES;
	/**
	 * KF: Event end identification Type: character*8 Default: -12345
	 */
	short KF1 = KT9_2 + Integer.BYTES;
	/**
	 * KF: Event end identification Type: character*8 Default: -12345
	 */
	short KF2 = KF1 + Integer.BYTES;
	/**
	 * KUSER0: User defined variable storage area Type: character*8 Default:
	 * -12345
	 */
	short KUSER0_1 = KF2 + Integer.BYTES;
	/**
	 * KUSER0: User defined variable storage area Type: character*8 Default:
	 * -12345
	 */
	short KUSER0_2 = KUSER0_1 + Integer.BYTES;
	/**
	 * KUSER1: User defined variable storage area Type: character*8 Default:
	 * -12345
	 */
	short KUSER1_1 = KUSER0_2 + Integer.BYTES;
	/**
	 * KUSER1: User defined variable storage area Type: character*8 Default:
	 * -12345
	 */
	short KUSER1_2 = KUSER1_1 + Integer.BYTES;
	/**
	 * KUSER2: User defined variable storage area Type: character*8 Default:
	 * -12345
	 */
	short KUSER2_1 = KUSER1_2 + Integer.BYTES;
	/**
	 * KUSER2: User defined variable storage area Type: character*8 Default:
	 * -12345
	 */
	short KUSER2_2 = KUSER2_1 + Integer.BYTES;
	/**
	 * KCMPNM1 - KCMPNM2: Component name Type: character*8 Default: -12345
	 */
	short KCMPNM151 = KUSER2_2 + Integer.BYTES;
	/**
	 * KCMPNM1 - KCMPNM2: Component name Type: character*8 Default: -12345
	 */
	short KCMPNM152 = KCMPNM151 + Integer.BYTES;
	/**
	 * KNETWK1 - KNETWK2: Network name Type: character*8 Default: -12345
	 */
	short KNETWK153 = KCMPNM152 + Integer.BYTES;
	/**
	 * KNETWK1 - KNETWK2: Network name Type: character*8 Default: -12345
	 */
	short KNETWK154 = KNETWK153 + Integer.BYTES;
	/**
	 * KDATRD1 : KDATRD2 Type: character*8 Default: -12345
	 */
	short KDATRD1 = KNETWK154 + Integer.BYTES;
	/**
	 * KDATRD1 : KDATRD2 Type: character*8 Default: -12345
	 */
	short KDATRD2 = KDATRD1 + Integer.BYTES;
	/**
	 * KINST1 - KINST2 Type: character*8 Default: -12345
	 */
	short KINST157 = KDATRD2 + Integer.BYTES;
	/**
	 * KINST1 - KINST2 Type: character*8 Default: -12345
	 */
	short KINST158 = KINST157 + Integer.BYTES;

}
