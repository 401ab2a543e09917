/*
 * Acts as the area-status driver for one panel family. It sizes the area list from the model label
 * and maps the numeric event codes of EventCode to EventCategory values. It also exchanges named
 * Device requests and replies with a PanelConnection. Each exchange creates a request by name,
 * sets indexed fields, sends it, and compares the reply's description text with the expected reply
 * name before reading fields from it. changeSessionKey writes the serial, link key and session key
 * into the PanelConnection. listAreaIds reads the inherited label through getAreaCount, and
 * isSupported reuses getProtocolVersion, so the version cap applies to both.
 */
package com.evtetra.utc.ats.driver;

import app.core.Device;
import app.codec.TimerMode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import com.evtetra.utc.areastatus.EventCategory;
import com.evtetra.utc.areastatus.PanelConnection;
import com.evtetra.utc.model.AreaCapabilities;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class AdvancedDriver extends AbstractAreaProvider {
  /**
   * Inclusive bounds on the protocol version taken from the serial number. isSupported accepts only
   * values in this range.
   */
  private final int minVersion = 21;
  /**
   * Also the cap that getProtocolVersion applies, so a higher version in a serial is reported as
   * 26.
   */
  private final int maxVersion = 26;

  /**
   * The model string is handed unchanged to the superclass constructor, and this class adds no
   * state of its own.
   */
  public AdvancedDriver(String model) {
    super(model);
  }

  @Override
  protected int getAreaCount() {
    // -1 marks an unknown model. listAreaIds loops from 1 to this value, so -1 gives no requests
    // and an empty area list rather than an error.
    int areaCount = -1;
    // "ATS1000" is tested before "ATS2000", so a label containing both yields 4. A label such as
    // "ATS2000IP" matches only the second test and yields 8.
    if (label.contains("ATS1000")) {
      areaCount = 4;
    } else if (label.contains("ATS2000")) {
      areaCount = 8;
    } else
      Log.i("UTC", "Unsuported model : " + label);
    return areaCount;
  }


  /**
   * Numeric event codes, each given explicitly in its constructor, running from 0 to 241 in
   * declaration order. Because the numbers are explicit, reordering or inserting a constant does
   * not renumber the others. Giving two constants the same number, however, would make them
   * collide as keys in getEventTypes, and the later put would win.
   */
  private enum EventCode {
    ev_NULL(0),
    ev_AN(1),
    ev_ARZN(2),
    ev_ARDGP(3),
    ev_AS(4),
    ev_ATZN(5),
    ev_ATDGP(6),
    ev_BA(7),
    ev_BB(8),
    ev_BCUSER(9),
    ev_BCKEY(10),
    ev_BCPC(11),
    ev_BJ(12),
    ev_BR(13),
    ev_BT(14),
    ev_BU(15),
    ev_BV(16),
    ev_BW(17),
    ev_BZ(18),
    ev_CFUSER(19),
    ev_CFKEY(20),
    ev_CFPC(21),
    ev_CGUSER(22),
    ev_CGKEY(23),
    ev_CGPC(24),
    ev_CLUSER(25),
    ev_CLKEY(26),
    ev_CLPC(27),
    ev_EEUSER(28),
    ev_EESYST(29),
    ev_ERDGP(30),
    ev_ERDGPC(31),
    ev_ERDGPF(32),
    ev_ERRAS(33),
    ev_ERRASC(34),
    ev_ETDGP(35),
    ev_ETDGPC(36),
    ev_ETDGPF(37),
    ev_ETRAS(38),
    ev_ETRASC(39),
    ev_FA(40),
    ev_FB(41),
    ev_FJ(42),
    ev_FR(43),
    ev_FT(44),
    ev_FU(45),
    ev_FW(46),
    ev_HA(47),
    ev_HR(48),
    ev_JP(49),
    ev_JR(50),
    ev_JT(51),
    ev_LB(52),
    ev_LS(53),
    ev_LR(54),
    ev_LT(55),
    ev_MA(56),
    ev_MB(57),
    ev_MJ(58),
    ev_MR(59),
    ev_MU(60),
    ev_MS(61),
    ev_OPUSER(62),
    ev_OPKEY(63),
    ev_OPPC(64),
    ev_ORUSER(65),
    ev_ORKEY(66),
    ev_ORPC(67),
    ev_PA(68),
    ev_PB(69),
    ev_PJ(70),
    ev_PR(71),
    ev_PT(72),
    ev_PU(73),
    ev_RB(74),
    ev_RR(75),
    ev_RRDGP(76),
    ev_RRRAS(77),
    ev_RS(78),
    ev_RU(79),
    ev_RX(80),
    ev_TA(81),
    ev_TADGP(82),
    ev_TADGPS(83),
    ev_TARAS(84),
    ev_TB(85),
    ev_TR(86),
    ev_TRDGP(87),
    ev_TRDGPS(88),
    ev_TRRAS(89),
    ev_TU(90),
    ev_UBDGP(91),
    ev_UBRAS(92),
    ev_UBZN(93),
    ev_UUDGP(94),
    ev_UURAS(95),
    ev_UUZN(96),
    ev_WP(97),
    ev_WF(98),
    ev_XH(99),
    ev_XQ(100),
    ev_XR(101),
    ev_XT(102),
    ev_YC(103),
    ev_YK(104),
    ev_YR(105),
    ev_YS(106),
    ev_YT(107),
    ev_ZA(108),
    ev_ZB(109),
    ev_ZJ(110),
    ev_ZR(111),
    ev_ZS(112),
    ev_ZU(113),
    ev_OUTA(114),
    ev_OUTR(115),
    ev_USRG(116),
    ev_USRD(117),
    ev_EROK(118),
    ev_INTEG(119),
    ev_WDG(120),
    ev_CHKSUM(121),
    ev_USRADD(122),
    ev_USRDEL(123),
    ev_USRPIN(124),
    ev_USRTAMP(125),
    ev_ZNNTST(126),
    ev_BJS(127),
    ev_BZS(128),
    ev_INSTRST(129),
    ev_TT(130),
    ev_KBTR(131),
    ev_YTL(132),
    ev_OVRD(133),
    ev_YA(134),
    ev_YH(135),
    ev_NC(136),
    ev_NR(137),
    ev_LTETH(138),
    ev_LTIP(139),
    ev_LRIP(140),
    ev_JTSYS(141),
    ev_YSSYS(142),
    ev_YKSYS(143),
    ev_RP(144),
    ev_SMSUN(145),
    ev_SMSLIM(146),
    ev_YKMI(147),
    ev_LTGPRS(148),
    ev_LTIPGPRS(149),
    ev_LRIPGPRS(150),
    ev_CFRAS(151),
    ev_CGRAS(152),
    ev_CP(153),
    ev_OA(154),
    ev_OT(155),
    ev_OK(156),
    ev_AASTOPU(157),
    ev_AASTOPS(158),
    ev_PARAS(159),
    ev_PAUSR(160),
    ev_IA(161),
    ev_CA(162),
    ev_CR(163),
    ev_GA(164),
    ev_GR(165),
    ev_GB(166),
    ev_GU(167),
    ev_GS(168),
    ev_GJ(169),
    ev_KA(170),
    ev_KR(171),
    ev_KB(172),
    ev_KU(173),
    ev_KS(174),
    ev_KJ(175),
    ev_WA(176),
    ev_WR(177),
    ev_WB(178),
    ev_WU(179),
    ev_WS(180),
    ev_WJ(181),
    ev_CLRAS(182),
    ev_HV(183),
    ev_HW(184),
    ev_EEZONE(185),
    ev_UA(186),
    ev_UR(187),
    ev_FARAS(188),
    ev_MARAS(189),
    ev_FRRAS(190),
    ev_MRRAS(191),
    ev_PRRAS(192),
    ev_PRUSR(193),
    ev_PICRQ(194),
    ev_PICTKN(195),
    ev_PICSNT(196),
    ev_OHKM(197),
    ev_PICGPRSLIM(198),
    ev_PICETHLIM(199),
    ev_PICLIM(200),
    ev_PEBMEMFULL(201),
    ev_PEBMEMWRC90P(202),
    ev_GETIMGFAIL(203),
    ev_PICDEL(204),
    ev_CAMMODEFAIL(205),
    ev_TS(206),
    ev_TE(207),
    ev_LU(208),
    ev_BRAM(209),
    ev_BTAM(210),
    ev_BRFT(211),
    ev_BTFT(212),
    ev_PICMMSLIM(213),
    ev_TSDGP(214),
    ev_TEDGP(215),
    ev_TSSYS(216),
    ev_TESYS(217),
    ev_YPDGP(218),
    ev_YQDGP(219),
    ev_XHDL(220),
    ev_XQDL(221),
    ev_XRFOB(222),
    ev_XTFOB(223),
    ev_TAAM(224),
    ev_TRAM(225),
    ev_TAFT(226),
    ev_TRFT(227),
    ev_BVDGP(228),
    ev_BVDGPS(229),
    ev_BVRAS(230),
    ev_BWDGP(231),
    ev_BWDGPS(232),
    ev_BWRAS(233),
    ev_HAZN(234),
    ev_HRZN(235),
    ev_BVRASC(236),
    ev_BVDGPC(237),
    ev_BWRASC(238),
    ev_BWDGPC(239),
    ev_YTZN(240),
    ev_YRZN(241);
    /**
     * The number used as the map key in getEventTypes and as the map value in getIdMap.
     */
    final int code;

    EventCode(int code) {
      this.code = code;
    }
  }

  /**
   * Event types lookup table
   */
  @Override
  @SuppressLint("UseSparseArrays")
  public HashMap<Integer, EventCategory> getEventTypes() {
    // A new HashMap is built on each call, so callers can change the result without affecting
    // later calls. A code with no entry makes get return null. A code put twice keeps only the
    // category of the last put, because later puts overwrite earlier ones.
    HashMap<Integer, EventCategory> table = new HashMap<>();

    // Codes classed as access events.
    table.put(EventCode.ev_BCUSER.code, EventCategory.Access);
    table.put(EventCode.ev_BCKEY.code, EventCategory.Access);
    table.put(EventCode.ev_BCPC.code, EventCategory.Access);
    table.put(EventCode.ev_USRG.code, EventCategory.Access);
    table.put(EventCode.ev_USRD.code, EventCategory.Access);

    // Codes classed as alarms. The group includes zone, group and area variants and user tamper
    // codes.
    table.put(EventCode.ev_BA.code, EventCategory.Alarm);
    table.put(EventCode.ev_BV.code, EventCategory.Alarm);
    table.put(EventCode.ev_EEUSER.code, EventCategory.Alarm);
    table.put(EventCode.ev_FA.code, EventCategory.Alarm);
    table.put(EventCode.ev_HA.code, EventCategory.Alarm);
    table.put(EventCode.ev_MA.code, EventCategory.Alarm);
    table.put(EventCode.ev_PA.code, EventCategory.Alarm);
    table.put(EventCode.ev_TA.code, EventCategory.Alarm);
    table.put(EventCode.ev_TADGP.code, EventCategory.Alarm);
    table.put(EventCode.ev_TARAS.code, EventCategory.Alarm);
    table.put(EventCode.ev_ZA.code, EventCategory.Alarm);
    table.put(EventCode.ev_USRTAMP.code, EventCategory.Alarm);
    table.put(EventCode.ev_TT.code, EventCategory.Alarm);
    table.put(EventCode.ev_OT.code, EventCategory.Alarm);
    table.put(EventCode.ev_OK.code, EventCategory.Alarm);
    table.put(EventCode.ev_PARAS.code, EventCategory.Alarm);
    table.put(EventCode.ev_PAUSR.code, EventCategory.Alarm);
    table.put(EventCode.ev_GA.code, EventCategory.Alarm);
    table.put(EventCode.ev_GS.code, EventCategory.Alarm);
    table.put(EventCode.ev_KA.code, EventCategory.Alarm);
    table.put(EventCode.ev_KS.code, EventCategory.Alarm);
    table.put(EventCode.ev_WA.code, EventCategory.Alarm);
    table.put(EventCode.ev_WS.code, EventCategory.Alarm);
    table.put(EventCode.ev_HV.code, EventCategory.Alarm);
    table.put(EventCode.ev_EEZONE.code, EventCategory.Alarm);
    table.put(EventCode.ev_UA.code, EventCategory.Alarm);
    table.put(EventCode.ev_FARAS.code, EventCategory.Alarm);
    table.put(EventCode.ev_MARAS.code, EventCategory.Alarm);
    table.put(EventCode.ev_TAAM.code, EventCategory.Alarm);
    table.put(EventCode.ev_TRAM.code, EventCategory.Alarm);
    table.put(EventCode.ev_TAFT.code, EventCategory.Alarm);
    table.put(EventCode.ev_TRFT.code, EventCategory.Alarm);
    table.put(EventCode.ev_BVDGP.code, EventCategory.Alarm);
    table.put(EventCode.ev_BVDGPS.code, EventCategory.Alarm);
    table.put(EventCode.ev_BVRAS.code, EventCategory.Alarm);
    table.put(EventCode.ev_HAZN.code, EventCategory.Alarm);
    table.put(EventCode.ev_BVRASC.code, EventCategory.Alarm);
    table.put(EventCode.ev_BVDGPC.code, EventCategory.Alarm);
    table.put(EventCode.ev_BWRASC.code, EventCategory.Alarm);
    table.put(EventCode.ev_BWDGPC.code, EventCategory.Alarm);

    // Code 0, the first constant, is classed as Ignored rather than left out, so a lookup of 0
    // returns a category instead of null.
    table.put(EventCode.ev_NULL.code, EventCategory.Ignored);

    // Codes classed as informational, including user add, delete and PIN changes, and test start
    // and end codes.
    table.put(EventCode.ev_BB.code, EventCategory.Info);
    table.put(EventCode.ev_BU.code, EventCategory.Info);
    table.put(EventCode.ev_EESYST.code, EventCategory.Info);
    table.put(EventCode.ev_ERDGP.code, EventCategory.Info);
    table.put(EventCode.ev_ETDGPC.code, EventCategory.Info);
    table.put(EventCode.ev_ETRASC.code, EventCategory.Info);
    table.put(EventCode.ev_FB.code, EventCategory.Info);
    table.put(EventCode.ev_FU.code, EventCategory.Info);
    table.put(EventCode.ev_JP.code, EventCategory.Info);
    table.put(EventCode.ev_JR.code, EventCategory.Info);
    table.put(EventCode.ev_JT.code, EventCategory.Info);
    table.put(EventCode.ev_LB.code, EventCategory.Info);
    table.put(EventCode.ev_LS.code, EventCategory.Info);
    table.put(EventCode.ev_MB.code, EventCategory.Info);
    table.put(EventCode.ev_MU.code, EventCategory.Info);
    table.put(EventCode.ev_PB.code, EventCategory.Info);
    table.put(EventCode.ev_PU.code, EventCategory.Info);
    table.put(EventCode.ev_RB.code, EventCategory.Info);
    table.put(EventCode.ev_RR.code, EventCategory.Info);
    table.put(EventCode.ev_RRDGP.code, EventCategory.Info);
    table.put(EventCode.ev_RRRAS.code, EventCategory.Info);
    table.put(EventCode.ev_RS.code, EventCategory.Info);
    table.put(EventCode.ev_RU.code, EventCategory.Info);
    table.put(EventCode.ev_RX.code, EventCategory.Info);
    table.put(EventCode.ev_TB.code, EventCategory.Info);
    table.put(EventCode.ev_TU.code, EventCategory.Info);
    table.put(EventCode.ev_UBDGP.code, EventCategory.Info);
    table.put(EventCode.ev_UBRAS.code, EventCategory.Info);
    table.put(EventCode.ev_UBZN.code, EventCategory.Info);
    table.put(EventCode.ev_UUDGP.code, EventCategory.Info);
    table.put(EventCode.ev_UURAS.code, EventCategory.Info);
    table.put(EventCode.ev_UUZN.code, EventCategory.Info);
    table.put(EventCode.ev_WP.code, EventCategory.Info);
    table.put(EventCode.ev_WF.code, EventCategory.Info);
    table.put(EventCode.ev_ZB.code, EventCategory.Info);
    table.put(EventCode.ev_ZU.code, EventCategory.Info);
    table.put(EventCode.ev_OUTA.code, EventCategory.Info);
    table.put(EventCode.ev_USRADD.code, EventCategory.Info);
    table.put(EventCode.ev_USRDEL.code, EventCategory.Info);
    table.put(EventCode.ev_USRPIN.code, EventCategory.Info);
    table.put(EventCode.ev_ZNNTST.code, EventCategory.Info);
    table.put(EventCode.ev_INSTRST.code, EventCategory.Info);
    table.put(EventCode.ev_OVRD.code, EventCategory.Info);
    table.put(EventCode.ev_JTSYS.code, EventCategory.Info);
    table.put(EventCode.ev_RP.code, EventCategory.Info);
    table.put(EventCode.ev_SMSUN.code, EventCategory.Info);
    table.put(EventCode.ev_CA.code, EventCategory.Info);
    table.put(EventCode.ev_CR.code, EventCategory.Info);
    table.put(EventCode.ev_GB.code, EventCategory.Info);
    table.put(EventCode.ev_GU.code, EventCategory.Info);
    table.put(EventCode.ev_KB.code, EventCategory.Info);
    table.put(EventCode.ev_KU.code, EventCategory.Info);
    table.put(EventCode.ev_WB.code, EventCategory.Info);
    table.put(EventCode.ev_WU.code, EventCategory.Info);
    table.put(EventCode.ev_CLRAS.code, EventCategory.Info);
    table.put(EventCode.ev_PICRQ.code, EventCategory.Info);
    table.put(EventCode.ev_PICSNT.code, EventCategory.Info);
    table.put(EventCode.ev_PICDEL.code, EventCategory.Info);
    table.put(EventCode.ev_TS.code, EventCategory.Info);
    table.put(EventCode.ev_TE.code, EventCategory.Info);
    table.put(EventCode.ev_TSDGP.code, EventCategory.Info);
    table.put(EventCode.ev_TEDGP.code, EventCategory.Info);
    table.put(EventCode.ev_TSSYS.code, EventCategory.Info);
    table.put(EventCode.ev_TESYS.code, EventCategory.Info);

    // Picture-related codes go to their own category. Some picture codes, such as PICRQ, PICSNT
    // and PICDEL, are classed as Info above, and PICMMSLIM and PEBMEMWRC90P are classed as Trouble
    // below.
    table.put(EventCode.ev_PICTKN.code, EventCategory.Picture);
    table.put(EventCode.ev_PICGPRSLIM.code, EventCategory.Picture);
    table.put(EventCode.ev_PICETHLIM.code, EventCategory.Picture);
    table.put(EventCode.ev_PICLIM.code, EventCategory.Picture);
    table.put(EventCode.ev_PEBMEMFULL.code, EventCategory.Picture);
    table.put(EventCode.ev_GETIMGFAIL.code, EventCategory.Picture);

    // Codes classed as restores. Many of these pair with an alarm or trouble code above, for
    // example BA with BR, TA with TR, and HAZN with HRZN.
    table.put(EventCode.ev_AN.code, EventCategory.Restore);
    table.put(EventCode.ev_ARZN.code, EventCategory.Restore);
    table.put(EventCode.ev_ARDGP.code, EventCategory.Restore);
    table.put(EventCode.ev_BJ.code, EventCategory.Restore);
    table.put(EventCode.ev_BR.code, EventCategory.Restore);
    table.put(EventCode.ev_BW.code, EventCategory.Restore);
    table.put(EventCode.ev_ERDGPC.code, EventCategory.Restore);
    table.put(EventCode.ev_ERDGPF.code, EventCategory.Restore);
    table.put(EventCode.ev_ERRAS.code, EventCategory.Restore);
    table.put(EventCode.ev_ERRASC.code, EventCategory.Restore);
    table.put(EventCode.ev_FJ.code, EventCategory.Restore);
    table.put(EventCode.ev_FR.code, EventCategory.Restore);
    table.put(EventCode.ev_HR.code, EventCategory.Restore);
    table.put(EventCode.ev_LR.code, EventCategory.Restore);
    table.put(EventCode.ev_MJ.code, EventCategory.Restore);
    table.put(EventCode.ev_MR.code, EventCategory.Restore);
    table.put(EventCode.ev_PJ.code, EventCategory.Restore);
    table.put(EventCode.ev_PR.code, EventCategory.Restore);
    table.put(EventCode.ev_TR.code, EventCategory.Restore);
    table.put(EventCode.ev_TRDGP.code, EventCategory.Restore);
    table.put(EventCode.ev_TRDGPS.code, EventCategory.Restore);
    table.put(EventCode.ev_TRRAS.code, EventCategory.Restore);
    table.put(EventCode.ev_XH.code, EventCategory.Restore);
    table.put(EventCode.ev_XR.code, EventCategory.Restore);
    table.put(EventCode.ev_YK.code, EventCategory.Restore);
    table.put(EventCode.ev_YR.code, EventCategory.Restore);
    table.put(EventCode.ev_ZJ.code, EventCategory.Restore);
    table.put(EventCode.ev_ZR.code, EventCategory.Restore);
    table.put(EventCode.ev_OUTR.code, EventCategory.Restore);
    table.put(EventCode.ev_EROK.code, EventCategory.Restore);
    table.put(EventCode.ev_BJS.code, EventCategory.Restore);
    table.put(EventCode.ev_KBTR.code, EventCategory.Restore);
    table.put(EventCode.ev_YH.code, EventCategory.Restore);
    table.put(EventCode.ev_NR.code, EventCategory.Restore);
    table.put(EventCode.ev_LRIP.code, EventCategory.Restore);
    table.put(EventCode.ev_YKSYS.code, EventCategory.Restore);
    table.put(EventCode.ev_YKMI.code, EventCategory.Restore);
    table.put(EventCode.ev_LRIPGPRS.code, EventCategory.Restore);
    table.put(EventCode.ev_GR.code, EventCategory.Restore);
    table.put(EventCode.ev_GJ.code, EventCategory.Restore);
    table.put(EventCode.ev_KR.code, EventCategory.Restore);
    table.put(EventCode.ev_KJ.code, EventCategory.Restore);
    table.put(EventCode.ev_WR.code, EventCategory.Restore);
    table.put(EventCode.ev_WJ.code, EventCategory.Restore);
    table.put(EventCode.ev_HW.code, EventCategory.Restore);
    table.put(EventCode.ev_UR.code, EventCategory.Restore);
    table.put(EventCode.ev_FRRAS.code, EventCategory.Restore);
    table.put(EventCode.ev_MRRAS.code, EventCategory.Restore);
    table.put(EventCode.ev_PRRAS.code, EventCategory.Restore);
    table.put(EventCode.ev_PRUSR.code, EventCategory.Restore);
    table.put(EventCode.ev_BRAM.code, EventCategory.Restore);
    table.put(EventCode.ev_BRFT.code, EventCategory.Restore);
    table.put(EventCode.ev_YQDGP.code, EventCategory.Restore);
    table.put(EventCode.ev_XHDL.code, EventCategory.Restore);
    table.put(EventCode.ev_XRFOB.code, EventCategory.Restore);
    table.put(EventCode.ev_BWDGP.code, EventCategory.Restore);
    table.put(EventCode.ev_BWDGPS.code, EventCategory.Restore);
    table.put(EventCode.ev_BWRAS.code, EventCategory.Restore);
    table.put(EventCode.ev_HRZN.code, EventCategory.Restore);
    table.put(EventCode.ev_YRZN.code, EventCategory.Restore);

    // Set and part-set events
    table.put(EventCode.ev_CFUSER.code, EventCategory.Set_Partset);
    table.put(EventCode.ev_CFKEY.code, EventCategory.Set_Partset);
    table.put(EventCode.ev_CFPC.code, EventCategory.Set_Partset);
    table.put(EventCode.ev_CGUSER.code, EventCategory.Set_Partset);
    table.put(EventCode.ev_CGKEY.code, EventCategory.Set_Partset);
    table.put(EventCode.ev_CGPC.code, EventCategory.Set_Partset);
    table.put(EventCode.ev_CLUSER.code, EventCategory.Set_Partset);
    table.put(EventCode.ev_CLKEY.code, EventCategory.Set_Partset);
    table.put(EventCode.ev_CLPC.code, EventCategory.Set_Partset);
    table.put(EventCode.ev_CFRAS.code, EventCategory.Set_Partset);
    table.put(EventCode.ev_CGRAS.code, EventCategory.Set_Partset);
    table.put(EventCode.ev_CP.code, EventCategory.Set_Partset);

    // Trouble events
    table.put(EventCode.ev_AS.code, EventCategory.Trouble);
    table.put(EventCode.ev_ATZN.code, EventCategory.Trouble);
    table.put(EventCode.ev_ATDGP.code, EventCategory.Trouble);
    table.put(EventCode.ev_BT.code, EventCategory.Trouble);
    table.put(EventCode.ev_BZ.code, EventCategory.Trouble);
    table.put(EventCode.ev_ETDGP.code, EventCategory.Trouble);
    table.put(EventCode.ev_ETDGPF.code, EventCategory.Trouble);
    table.put(EventCode.ev_ETRAS.code, EventCategory.Trouble);
    table.put(EventCode.ev_FT.code, EventCategory.Trouble);
    table.put(EventCode.ev_FW.code, EventCategory.Trouble);
    table.put(EventCode.ev_LT.code, EventCategory.Trouble);
    table.put(EventCode.ev_MS.code, EventCategory.Trouble);
    table.put(EventCode.ev_PT.code, EventCategory.Trouble);
    table.put(EventCode.ev_TADGPS.code, EventCategory.Trouble);
    table.put(EventCode.ev_XQ.code, EventCategory.Trouble);
    table.put(EventCode.ev_XT.code, EventCategory.Trouble);
    table.put(EventCode.ev_YC.code, EventCategory.Trouble);
    table.put(EventCode.ev_YS.code, EventCategory.Trouble);
    table.put(EventCode.ev_YT.code, EventCategory.Trouble);
    table.put(EventCode.ev_ZS.code, EventCategory.Trouble);
    table.put(EventCode.ev_INTEG.code, EventCategory.Trouble);
    table.put(EventCode.ev_WDG.code, EventCategory.Trouble);
    table.put(EventCode.ev_CHKSUM.code, EventCategory.Trouble);
    table.put(EventCode.ev_BZS.code, EventCategory.Trouble);

    // The Trouble group continues here, covering communication path, memory, camera and fob or
    // low-battery style codes.
    table.put(EventCode.ev_YTL.code, EventCategory.Trouble);
    table.put(EventCode.ev_YA.code, EventCategory.Trouble);
    table.put(EventCode.ev_NC.code, EventCategory.Trouble);
    table.put(EventCode.ev_LTETH.code, EventCategory.Trouble);
    table.put(EventCode.ev_LTIP.code, EventCategory.Trouble);
    table.put(EventCode.ev_YSSYS.code, EventCategory.Trouble);
    table.put(EventCode.ev_SMSLIM.code, EventCategory.Trouble);
    table.put(EventCode.ev_LTGPRS.code, EventCategory.Trouble);
    table.put(EventCode.ev_LTIPGPRS.code, EventCategory.Trouble);
    table.put(EventCode.ev_IA.code, EventCategory.Trouble);
    table.put(EventCode.ev_OHKM.code, EventCategory.Trouble);
    table.put(EventCode.ev_PEBMEMWRC90P.code, EventCategory.Trouble);
    table.put(EventCode.ev_CAMMODEFAIL.code, EventCategory.Trouble);
    table.put(EventCode.ev_LU.code, EventCategory.Trouble);
    table.put(EventCode.ev_BTAM.code, EventCategory.Trouble);
    table.put(EventCode.ev_BTFT.code, EventCategory.Trouble);
    table.put(EventCode.ev_PICMMSLIM.code, EventCategory.Trouble);
    table.put(EventCode.ev_YPDGP.code, EventCategory.Trouble);
    table.put(EventCode.ev_XQDL.code, EventCategory.Trouble);
    table.put(EventCode.ev_XTFOB.code, EventCategory.Trouble);
    table.put(EventCode.ev_YTZN.code, EventCategory.Trouble);

    // Unset events
    table.put(EventCode.ev_OPUSER.code, EventCategory.Unset);
    table.put(EventCode.ev_OPKEY.code, EventCategory.Unset);
    table.put(EventCode.ev_OPPC.code, EventCategory.Unset);
    table.put(EventCode.ev_ORUSER.code, EventCategory.Unset);
    table.put(EventCode.ev_ORKEY.code, EventCategory.Unset);
    table.put(EventCode.ev_ORPC.code, EventCategory.Unset);
    table.put(EventCode.ev_OA.code, EventCategory.Unset);
    table.put(EventCode.ev_AASTOPU.code, EventCategory.Unset);
    table.put(EventCode.ev_AASTOPS.code, EventCategory.Unset);

    // The returned map holds one entry per distinct code that was put.
    return table;
  }

  /**
   * Opens the driver asset
   */
  @Override
  public InputStream openAsset(Activity act) throws IOException {
    Log.i("UTS", "Loading driver ats.advanced.drv");
    // ACCESS_BUFFER asks the AssetManager to load the asset for buffered whole-file reads. The
    // caller receives an open stream and is responsible for closing it. An asset that is missing
    // surfaces as the declared IOException.
    return act.getAssets().open("ats.advanced.drv", AssetManager.ACCESS_BUFFER);
  }

  /**
   * Extracts the protocol version, capped at the highest supported one
   */
  @Override
  public String getProtocolVersion(String serialNumber) {
    // split takes a regular expression, so the dot is escaped to split on a literal '.'. The
    // second field is taken as the version; for example, "X.23.MR" yields "23". A serial with no
    // dot makes index 1 throw ArrayIndexOutOfBoundsException.
    String version = serialNumber.split("\\.")[1];
    Log.i("UTC", "Protocol version : " + version);

    // parseInt throws NumberFormatException if the field is not numeric. A version above 26 is
    // replaced by "26", while anything else is returned as the original text, so "30" gives "26"
    // but "05" stays "05". Versions are capped only at the top and never raised.
    return Integer.parseInt(version) > maxVersion ? Integer.toString(maxVersion) : version;
  }

  /**
   * Because getProtocolVersion caps high versions at 26, any serial with version 21 or above passes the
   * range test. For example, "X.30.MR" is known, "X.20.MR" is not, and "X.23.AB" fails on the
   * "MR"/"PR" test.
   */
  @Override
  public boolean isSupported(String serial) {
    // Parsing here repeats the parse done in getProtocolVersion, so the same exceptions for a
    // malformed serial propagate to the caller.
    int version = Integer.parseInt(getProtocolVersion(serial));

    // contains searches the whole serial, not a particular field, so "MR" or "PR" anywhere in the
    // string satisfies the check.
    return (version >= minVersion && version <= maxVersion && (serial.contains("MR") || serial.contains("PR")));
  }

  @Override
  public TimerMode getTimerMode() {
    // Always the same timer mode, whatever model or protocol version the driver was built for.
    return TimerMode.ATSx000;
  }

  /**
   * Search sequence area Ids using privileges
   */
  @Override
  public List<Integer> listAreaIds(PanelConnection panel) throws InterruptedException, ExecutionException, TimeoutException {
    // One get.privileges request is sent per area number, and the requests run one after another.
    // An area is kept only if the reply is return.privileges and its privileges allow reading area
    // state. A reply with any other name is skipped without logging or throwing. Timeouts and
    // failures from sendRequest propagate and abandon the partial list.
    List<Integer> areaIDs = new ArrayList<>();
    Device deviceRead;
    Device deviceWrite;

    // getAreaCount is evaluated on every pass. For an ATS1000 label the loop asks for areas 1 to
    // 4, and for an unknown model it runs zero times.
    for (int i = 1; i <= getAreaCount(); i++) {
      deviceWrite = panel.createRequest("get.privileges");
      // The area number goes into field index 0 as an Integer object, which suits the value type
      // setValue takes.
      deviceWrite.setValue("areaID", 0, Integer.valueOf(i));

      deviceRead = panel.sendRequest(deviceWrite);

      if (deviceRead.getDescription().getText().equals("return.privileges")) {
        AreaCapabilities privileges = readPrivileges(deviceRead);
        Log.i("UTC", "Area " + i + privileges.toString());

        Log.i("UTC", "can read" + privileges.canReadAreaState());
        if (privileges.canReadAreaState()) {
          // The ID stored is the areaID echoed in the reply, not the loop counter, so the list
          // reflects what the panel returned.
          areaIDs.add((Integer) deviceRead.getValue("areaID", 0, Integer.class));
        }
      }
    }
    Log.i("UTC", "Valid areas count : " + areaIDs.size());
    return areaIDs;
  }

  @Override
  public void changeSessionKey(Device description, String linkKey, PanelConnection panel) throws InterruptedException, ExecutionException, TimeoutException {
    Device deviceWrite;
    Device deviceRead;

    // The cast unboxes the value, so a missing FWID_EncMode that comes back as null would throw
    // NullPointerException here. A value of 0 skips the whole exchange and leaves the panel's
    // serial and keys unchanged.
    int encMode = (Integer) description.getValue("device.FWID_EncMode", 0, Integer.class);
    if (encMode != 0) {
      // The serial and the link key are stored on the panel before the first request of the
      // exchange is created.
      panel.setSerial(description.getValue("device.FWID_SerialNumber", 0, String.class).toString());
      // Splits linkKey into its first 12 characters and the rest. linkKey must be at least 12
      // characters long, or substring throws StringIndexOutOfBoundsException.
      panel.setLinkKey(linkKey.substring(0, 12), linkKey.substring(12));
      deviceWrite = panel.createRequest("begin.changeSessionKey");
      // The session key is 16 bytes. Its lower 8 bytes come from SecureRandom, and its upper 8
      // bytes stay zero until the panel's reply fills them.
      byte[] sessKey = new byte[16];
      byte[] localPart = new byte[8];
      new SecureRandom().nextBytes(localPart);
      System.arraycopy(localPart, 0, sessKey, 0, localPart.length);
      byte[] value;
      // The full 16-byte array goes out in the begin request, so at this point bytes 8 to 15 are
      // still zero.
      deviceWrite.setValue("data", 0, sessKey);
      Log.i("UTC", "begin.changeSessionKey");

      deviceRead = panel.sendRequest(deviceWrite);

      Log.i("UTC", deviceRead.getDescription().getText());
      // Any reply other than return.changeSessionKey ends the method quietly. No exception is
      // raised, and no session key is set.
      if (deviceRead.getDescription().getText().equals("return.changeSessionKey")) {
        // The reply's data must hold at least 8 bytes, or the copy below throws
        // ArrayIndexOutOfBoundsException. Bytes beyond the eighth are ignored.
        value = (byte[]) deviceRead.getValue("data", 0, byte[].class);
        // the panel's 8 bytes fill the upper half of the session key
        for (int i = 0, j = 8; i < 8; i++, j++) {
          sessKey[j] = value[i];
        }
        Log.i("UTC", "end.changeSessionKey");
        // The end request carries no fields set here.
        deviceWrite = panel.createRequest("end.changeSessionKey");
        deviceRead = panel.sendRequest(deviceWrite);
        // The new key is installed only when the end request is acknowledged with return.void. Any
        // other reply keeps whatever session key the panel had before.
        if (deviceRead.getDescription().getText().equals("return.void")) {
          panel.setSessionKey(sessKey);
        }
      }
    }
  }

  @Override
  public void loadAreaNames(PanelConnection panel, HashMap<Integer, String> map) throws Exception {
    Device deviceRead;
    Device deviceWrite;
    // A single select.AreaNames request with index 1 returns all names in one reply, which are
    // then read field by field.
    deviceWrite = panel.createRequest("select.AreaNames");
    deviceWrite.setValue("index", 0, Integer.valueOf(1));

    deviceRead = panel.sendRequest(deviceWrite);
    String name;
    if (deviceRead.getDescription().getText().equals("return.AreaNames")) {
      // Exactly 16 name slots, 1 to 16, are read whatever getAreaCount returns, and each slot
      // number becomes the map key. Existing entries under those keys are overwritten.
      for (int i = 1; i <= 16; i++) {
        try {
          // Any exception while reading a slot is swallowed, so a slot that cannot be read is
          // simply missing from the map and does not stop the remaining slots.
          name = (String) deviceRead.getValue("name", i, String.class);
          map.put(i, name);
        } catch (Exception e) {
          // names that cannot be read are skipped
        }
      }
    } else {
      // A reply with any other name is reported as a plain Exception, and the map is left
      // untouched because nothing has been put yet.
      throw new Exception("Unexpected response");
    }

  }

  @Override
  public HashMap<String, Integer> getIdMap() {
    // The result maps each constant's name, as given by the enum's toString, to its number; for
    // example, "ev_BA" maps to 7 and "ev_NULL" maps to 0. It is rebuilt on each call and holds one
    // entry per EventCode constant, because enum names are unique.
    HashMap<String, Integer> labels = new HashMap<>();
    for (EventCode eventCode : EventCode.values()) {
      // One log line is written per constant on every call, so each call logs all 242 constants.
      Log.i("UTC", "Category : " + eventCode.toString() + "value : " + Integer.toString(eventCode.code));
      labels.put(eventCode.toString(), eventCode.code);
    }

    return labels;
  }
}
