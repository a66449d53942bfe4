/*
 * Receives Firebase Cloud Messaging pushes and token refreshes for the game, and routes each push
 * by whether the app is in the foreground. onNewToken hands a refreshed token to the running
 * activity, if there is one, and always to AppsFlyer for uninstall tracking. onMessageReceived
 * first checks the running processes to see if this package is in the foreground. If it is, the
 * data payload's "type" prefix picks a native notice method, with a translation-key fallback when
 * no type matches, and the call is queued through the activity's runOnGLThread. Otherwise a system
 * notification is built from the payload and passed to NotificationDisplayManager.
 */
package com.melletia.gb.fcm;

import android.app.ActivityManager;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.melletia.gb.AppActivity;
import com.melletia.gb.R;
import com.melletia.lib.DSXHelper;
import com.melletia.lib.LocalNotification.NotificationDisplayManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Native entry points, each called only from a Runnable given to AppActivity's runOnGLThread
     * in onMessageReceived. Every argument is a raw string from the push data map, passed in the
     * order declared here, so a change to a parameter list must match the native side.
     */
    private static native void noticeDuel();
    private static native void noticeLandUpdate();
    private static native void noticeTeamfightHotTime();
    private static native void noticePirateCoop(String msg, String userName);
    private static native void noticeDuelrun(String msg, String seasonId, String cnt);
    private static native void noticeGuildLeagueStart();
    private static native void noticeCustomMatch(String msg, String userName);
    private static native void noticeGuildCustom(String msg, String guild_id, String guild_name);
    private static native void noticeTranslation(String translationKey);
    private static native void noticeTeamfight(String msg, String userName, String squad_key, String inviter);
    private static native void noticeTranslationParam1(String translationKey, String param1);
    private static native void noticeTranslationParam2(String translationKey, String param1, String param2);
    private static native void noticeTranslationParam3(String translationKey, String param1, String param2, String param3);
    private static native void noticeRaidMode(String msg, String userName, String squad_key, String inviter);
    /**
     * Seven string arguments, in payload order: body, nickname, season_id, chapter_id,
     * attraction_id, inviter, schedule_id. The caller turns null body, inviter and schedule_id
     * into empty strings; the other four may arrive as null.
     */
    private static native void noticeAmusementPark(String msg, String nickname, String season_id, String chapter_id, String attraction_id, String inviter, String schedule_id);
    private static native void noticeStealRunMode(String msg);
    private static native void noticeGrandChampions(String msg);
    private static native void noticeRaidV2(String msg, String userName, String room_id, String inviter);
    private static native void noticeOneVSOneMode(String msg);
    private static native void noticeAllChangeMode(String msg);
    private static native void noticeHarvestMatch(String msg, String userName);
    private static native void noticeHarvestMatchComplete(String msg);
    private static native void noticeSprintChallengeMatchStart();
    private static native void noticeSprintChallengeLastStandStart();
    private static native void noticeRaisingEvent(String msg);
    private static native void noticeRandomOvenbreakCustomRoomInvitation(String msg, String userName);
    private static native void noticeRandomOvenbreakCustomRoomFinished();
    private static native void noticeUserMapRun(String msg);

    /**
     * Called by the messaging framework when the registration token changes, including at first
     * registration.
     */
    @Override
    public void onNewToken(String token) {
        // The activity may not exist yet, for example when only the service process is running;
        // then the token is not forwarded to it here.
        if (AppActivity.getActivity() != null) {
            AppActivity.getActivity().onNewToken(token);
        }
        // Runs whether or not an activity exists, so the uninstall-tracking token stays current
        // even when the game UI never started.
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // AppsFlyer 언인스톨 추적용 메시지는 무시한다
        if (remoteMessage.getData().containsKey("af-uinstall-tracking")) {
            // AppsFlyer's silent uninstall-tracking pushes stop here, before the foreground check,
            // so they never reach the game or show a notification.
            return;
        }

        // 포그라운드 상태 체크
        boolean is_background = true;
        // Starts true and becomes false only when a foreground process lists this app's package.
        // Any exception here leaves it true, and the push then takes the background notification
        // path.
        try {
            ActivityManager service = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            // A null list from getRunningAppProcesses makes the for-each throw
            // NullPointerException. The catch below absorbs it, so the app is treated as in the
            // background.
            for (ActivityManager.RunningAppProcessInfo appProcess : service.getRunningAppProcesses()) {
                // Only IMPORTANCE_FOREGROUND processes count; visible or service-level importance
                // still counts as background.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    // A process can host several packages, so each entry in pkgList is compared
                    // with this app's package name.
                    for(String activeProcess : appProcess.pkgList) {
                        if(activeProcess.equals(getApplicationContext().getPackageName())) {
                            is_background = false;
                        }
                    }
                }
            }
        }catch(Exception e) { e.printStackTrace(); }

        // Foreground path. Each matched type ends with a return, so the translation-key handling
        // further down runs only when the type is missing, empty or not matched.
        if(is_background == false) {
            // applcation running
            if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
                // There is no activity to queue work on, so the push is dropped. No system
                // notification is shown in this case either.
                if(AppActivity.getActivity() == null) {
                    // activity가 없으면 push message를 처리하지 않는다
                    return;
                }

                // Every foreground branch below reads its fields from this one map. A missing key
                // gives null, not an exception.
                Map<String, String> data = remoteMessage.getData();

                // 글로벌 팝업에 표시할 타입 및 정보를 저장한다
                String type = data.get("type");
                String key = data.get("key");
                // The full type and key are stored before any branch runs, including for types
                // that no branch matches. Either may be null.
                DSXHelper.saveDirectPushType(type, key);
                // The push log is sent once for every foreground push that reaches this point,
                // whatever its type.
                DSXHelper.sendPushLog(true);

                // Only the part before the first colon picks the branch. For example,
                // "raidInvitation:abc" gives "raidInvitation", and a type with no colon is used
                // whole. An empty type gives an empty string, which skips the type checks.
                String types = type == null ? null : type.split(":")[0];
                if(types != null && types.length() != 0) {
                    // Both duel types go to the same argument-less native call.
                    if(types.equals("duelChallenge") || types.equals("duelFinish")) {
                        // 듀얼 상대 / 결과 확인하라는 푸시
                        AppActivity.getActivity().runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                noticeDuel();
                            }
                        });
                        return;
                    }
                    else if(types.equals("leagueStart")) {
                        // 리그 전투가 시작되었으니 참여하라는 푸시
                        AppActivity.getActivity().runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                noticeLandUpdate();
                            }
                        });
                        return;
                    }
                    else if(types.equals("pirateCoopReq")) {
                        // 해적선 코옵 초대 푸시
                        String message = data.get("body");
                        String nickname = data.get("nickname");
                        AppActivity.getActivity().runOnGLThread(new Runnable() {
                            private String msg = message;
                            private String userName = nickname;
                            @Override
                            public void run() {
                                // A missing body becomes an empty string before the native call.
                                // The nickname is passed through unchanged and may be null.
                                if (this.msg == null) {
                                    this.msg = "";
                                }
                                noticePirateCoop(this.msg, this.userName);
                            }
                        });
                        return;
                    }
                    else if(types.equals("cutsomMatchInvitation")) {
                        // userName님이 커스텀 매칭으로 초대하셨습니다... 알림창을 띄우라는 푸시
                        String message = data.get("body");
                        String nickname = data.get("nickname");
                        AppActivity.getActivity().runOnGLThread(new Runnable() {
                            private String msg = message;
                            private String userName = nickname;
                            @Override
                            public void run() {
                                if (this.msg == null) {
                                    this.msg = "";
                                }
                                noticeCustomMatch(this.msg, this.userName);
                            }
                        });
                        return;
                    }
                    else if(types.equals("guildLeagueStart")) {
                        // 길드레이드리그에 참여하라는 푸시
                        AppActivity.getActivity().runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                noticeGuildLeagueStart();
                            }
                        });
                        return;
                    }
                    else if(types.equals("guildCustomMatchInvitation")) {
                        // 길드 커스텀 매칭 초대 푸시
                        String message = data.get("body");
                        // guild_id and guild_name are passed as strings and are not parsed. Either
                        // may be null if the payload omits it.
                        String guild_id = data.get("guild_id");
                        String guild_name = data.get("guild_name");
                        AppActivity.getActivity().runOnGLThread(new Runnable() {
                            private String msg = message;
                            private String guildId = guild_id;
                            private String guildName = guild_name;
                            @Override
                            public void run() {
                                if (this.msg == null) {
                                    this.msg = "";
                                }
                                // Only the body is replaced when null; guildId and guildName reach
                                // native code as they came.
                                noticeGuildCustom(this.msg, this.guildId, this.guildName);
                            }
                        });
                        return;
                    }
                    else if(types.equals("sprintChallengeMatchStart")) {
                        // 스프린트 챌린지 매칭 시작됨
                        AppActivity.getActivity().runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // No payload fields are read for this type; only the fact that the
                                // push arrived is passed on.
                                noticeSprintChallengeMatchStart();
                            }
                        });
                        return;
                    }
                    else if(types.equals("sprintChallengeLastStandStart")) {
                        // 스프린트 챌린지 트리 결정까지 카운트다운 시작됨
                        AppActivity.getActivity().runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                noticeSprintChallengeLastStandStart();
                            }
                        });
                        return;
                    }
                    else if(types.equals("teamfightInvitation")) {
                        // 필드 보스 초대장 푸시
                        String message = data.get("body");
                        String nickname = data.get("nickname");
                        String squad_key = data.get("squad_key");
                        String inviter = data.get("inviter");
                        AppActivity.getActivity().runOnGLThread(new Runnable() {
                            private String msg = message;
                            private String userName = nickname;
                            private String param1 = squad_key;
                            private String param2 = inviter;
                            @Override
                            public void run() {
                                if (this.msg == null) {
                                    this.msg = "";
                                }
                                noticeTeamfight(this.msg, this.userName, this.param1, this.param2);
                            }
                        });
                        return;
                    }
                    else if(types.equals("teamfightHotTime")) {
                        // 필드 보스가 공격에 참여할 수 있다탕
                        AppActivity.getActivity().runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                noticeTeamfightHotTime();
                            }
                        });
                        return;
                    }
                    else if(types.equals("duelrunRevengeable")) {
                        // 듀얼런에서 순위권에서 밀리는 사람에게 주는 푸시, 듀얼런이 다시 시작되었다								
                        String message = data.get("body");
                        // season_id and count stay strings here. For example, count "3" reaches
                        // native code as "3", not as a number, and a missing count arrives as
                        // null.
                        String season_id = data.get("season_id"); 
                        String count = data.get("count"); 
                        AppActivity.getActivity().runOnGLThread(new Runnable() {
                            private String msg = message;
                            private String seasonId = season_id;
                            private String cnt = count;
                            @Override
                            public void run() {
                                if (this.msg == null) {
                                    this.msg = "";
                                }
                                noticeDuelrun(this.msg, this.seasonId, this.cnt);
                            }
                        });
                        return;
                    }
                    else if(types.equals("harvestMatchInvitation")) {
                        // 수확제 매칭 시작됨
                        String message = data.get("body");
                        String nickname = data.get("nickname");
                        AppActivity.getActivity().runOnGLThread(new Runnable() {
                            private String msg = message;
                            private String userName = nickname;
                            @Override
                            public void run() {
                                if (this.msg == null) {
                                    this.msg = "";
                                }
                                noticeHarvestMatch(this.msg, this.userName);
                            }
                        });
                        return;
                    }
                    else if(types.equals("harvestMatchCropComplete")) {
                        // 수확제 벌레 모두 제거됨
                        String message = data.get("body");
                        AppActivity.getActivity().runOnGLThread(new Runnable() {
                            private String msg = message;
                            @Override
                            public void run() {
                                if (this.msg == null) {
                                    this.msg = "";
                                }
                                noticeHarvestMatchComplete(this.msg);
                            }
                        });
                        return;
                    }
                    else if(types.equals("raidInvitation")) {
                        // 레이드 초대장 푸시
                        String message = data.get("body");
                        // Same field layout and order as the teamfight invitation, using squad_key
                        // and inviter, but ending in the raid notice.
                        String nickname = data.get("nickname");
                        String squad_key = data.get("squad_key");
                        String inviter = data.get("inviter");
                        AppActivity.getActivity().runOnGLThread(new Runnable() {
                            private String msg = message;
                            private String userName = nickname;
                            private String param1 = squad_key;
                            private String param2 = inviter;
                            @Override
                            public void run() {
                                if (this.msg == null) {
                                    this.msg = "";
                                }
                                noticeRaidMode(this.msg, this.userName, this.param1, this.param2);
                            }
                        });
                        return;
                    } else if(types.equals("amusementParkCoopSuggest")) {
                        // 놀이공원 초대장(코옵제안) 푸시
                        String message = data.get("body");
                        String nickname = data.get("nickname");
                        String season_id = data.get("season_id");
                        String chapter_id = data.get("chapter_id");
                        String attraction_id = data.get("attraction_id");
                        String inviter = data.get("inviter");
                        String schedule_id = data.get("schedule_id");
                        AppActivity.getActivity().runOnGLThread(new Runnable() {
                            private String msg = message;
                            private String _nickname = nickname;
                            private String _seasonId = season_id;
                            private String _chapterId = chapter_id;
                            private String _attractionId = attraction_id;
                            private String _inviter = inviter;
                            private String _scheduleId = schedule_id;
                            @Override
                            public void run() {
                                if (this.msg == null) {
                                    this.msg = "";
                                }
                                // Unlike most branches, inviter and schedule_id are also defaulted
                                // to empty strings. Nickname, season, chapter and attraction ids
                                // are passed as they arrive, possibly null.
                                if (this._inviter == null) {
                                    this._inviter = "";
                                }
                                if (this._scheduleId == null) {
                                    this._scheduleId = "";
                                }
                                noticeAmusementPark(this.msg, this._nickname, this._seasonId, this._chapterId, this._attractionId, this._inviter, this._scheduleId);
                            }
                        });
                        return;
                    } else if (types.equals("stealRunModeAttackerArrived") || types.equals("stealRunModeDefendReminder") || types.equals("stealRunModeAttackerResult")) {
                        String message = data.get("body");
                        AppActivity.getActivity().runOnGLThread(new Runnable() {
                            private String msg = message;
                            @Override
                            public void run() {
                                if (this.msg == null) {
                                    this.msg = "";
                                }
                                noticeStealRunMode(this.msg);
                            }
                        });
                        return;
                    } else if (types.equals("grandChampionsWin")) {
                        // Body-only branch, same as steal-run: a null body becomes an empty
                        // string.
                        String message = data.get("body");
                        AppActivity.getActivity().runOnGLThread(new Runnable() {
                            private String msg = message;
                            @Override
                            public void run() {
                                if (this.msg == null) {
                                    this.msg = "";
                                }
                                noticeGrandChampions(this.msg);
                            }
                        });
                        return;
                    } else if (types.equals("raidV2Invitation")) {
                        String message = data.get("body");
                        String nickname = data.get("nickname");
                        // Same argument layout as raidInvitation, except the third value comes
                        // from room_id instead of squad_key.
                        String room_id = data.get("room_id");
                        String inviter = data.get("inviter");
                        AppActivity.getActivity().runOnGLThread(new Runnable() {
                            private String msg = message;
                            private String userName = nickname;
                            private String param1 = room_id;
                            private String param2 = inviter;
                            @Override
                            public void run() {
                                if (this.msg == null) {
                                    this.msg = "";
                                }
                                noticeRaidV2(this.msg, this.userName, this.param1, this.param2);
                            }
                        });
                        return;
                    } else if (types.equals("allChangeMode")) {
                        // Body-only handler with the same empty-string default.
                        String message = data.get("body");
                        AppActivity.getActivity().runOnGLThread(new Runnable() {
                            private String msg = message;
                            @Override
                            public void run() {
                                if (this.msg == null) {
                                    this.msg = "";
                                }
                                noticeAllChangeMode(this.msg);
                            }
                        });
                        return;
                    } else if (types.equals("oneVsOneModeInvitation")) {
                        // Only the body is forwarded; any nickname in the payload is not read for
                        // this type.
                        String message = data.get("body");
                        AppActivity.getActivity().runOnGLThread(new Runnable() {
                            private String msg = message;
                            @Override
                            public void run() {
                                if (this.msg == null) {
                                    this.msg = "";
                                }
                                noticeOneVSOneMode(this.msg);
                            }
                        });
                        return;
                    } else if (types.equals("userMapRunMatchFinished")) {
                        // Body-only handler for a finished user-map run.
                        String message = data.get("body");
                        AppActivity.getActivity().runOnGLThread(new Runnable() {
                            private String msg = message;
                            @Override
                            public void run() {
                                if (this.msg == null) {
                                    this.msg = "";
                                }
                                noticeUserMapRun(this.msg);
                            }
                        });
                        return;
                    } else if (types.equals("raisingEventSubmitCode") || types.equals("raisingEventBreedInvitation")) {
                        String message = data.get("body");
                        AppActivity.getActivity().runOnGLThread(new Runnable() {
                            private String msg = message;
                            @Override
                            public void run() {
                                if (this.msg == null) {
                                    this.msg = "";
                                }
                                noticeRaisingEvent(msg);
                            }
                        });
                        return;
                    } else if (types.equals("randomOvenbreakCustomRoomInvitation")) {
                        // Body and nickname only, with the body defaulted to an empty string.
                        String message = data.get("body");
                        String nickname = data.get("nickname");
                        AppActivity.getActivity().runOnGLThread(new Runnable() {
                            private String msg = message;
                            private String userName = nickname;
                            @Override
                            public void run() {
                                if (this.msg == null) {
                                    this.msg = "";
                                }
                                noticeRandomOvenbreakCustomRoomInvitation(this.msg, this.userName);
                            }
                        });
                        return;
                    } else if(types.equals("randomOvenbreakCustomRoomFinished")) {
                        // No payload fields are read; the native call takes no arguments.
                        AppActivity.getActivity().runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                noticeRandomOvenbreakCustomRoomFinished();
                            }
                        });
                        return;
                    }
                }

                // 인게임 상태에서 translation key값이 오는 푸시다
                String translationKey = data.get("translationKey");
                if(translationKey != null && translationKey.length() != 0) {
                    String param1 = data.get("param1");
                    String param2 = data.get("param2");
                    String param3 = data.get("param3");

                    // The highest-numbered non-empty parameter picks the overload, and lower
                    // parameters are passed as they are, even if null. For example, param3 "x"
                    // with no param2 calls noticeTranslationParam3(key, param1, null, "x").
                    if(param3 != null && param3.length() != 0) {
                        AppActivity.getActivity().runOnGLThread(new Runnable() {
                            private String key = translationKey;
                            private String p1 = param1;
                            private String p2 = param2;
                            private String p3 = param3;
                            @Override
                            public void run() {
                                noticeTranslationParam3(this.key, this.p1, this.p2, this.p3);
                            }
                        });
                    } else if(param2 != null && param2.length() != 0) {
                        // Reached only when param3 is missing or empty and param2 is set.
                        AppActivity.getActivity().runOnGLThread(new Runnable() {
                            private String key = translationKey;
                            private String p1 = param1;
                            private String p2 = param2;

                            @Override
                            public void run() {
                                noticeTranslationParam2(this.key, this.p1, this.p2);
                            }
                        });
                    } else if(param1 != null && param1.length() != 0) {
                        // Reached only when both param3 and param2 are missing or empty.
                        AppActivity.getActivity().runOnGLThread(new Runnable() {
                            private String key = translationKey;
                            private String p1 = param1;

                            @Override
                            public void run() {
                                noticeTranslationParam1(this.key, this.p1);
                            }
                        });
                    } else {
                        if(translationKey.length() != 0) {
                            AppActivity.getActivity().runOnGLThread(new Runnable() {
                                private String key = translationKey;

                                @Override
                                public void run() {
                                    noticeTranslation(this.key);
                                }
                            });
                        }
                    }
                }
            }
        }
        else {
            // background
            if (remoteMessage.getData() == null || remoteMessage.getData().size() <= 0) {
                return;
            }

            Context applicationContext = getApplicationContext();

            Map<String, String> data = remoteMessage.getData();
            // The background notification text comes from "message", not from the "body" field the
            // foreground handlers read. Without it no notification is shown.
            String message = data.get("message");

            if(message == null || message.isEmpty()) {
                return;
            }

            // NotificationDisplayManager에 넘길 bgType 문자열
            String bgTypeString = data.get("bgType");
            // bgType is forwarded as an empty string rather than null when the payload has none.
            if(bgTypeString == null) {
                bgTypeString = "";
            }

            String imageUrl = data.get("imageUrl");
            String imageUrlSmall = data.get("imageUrlSmall");
            // The small image falls back to imageUrl when it is missing or empty. If imageUrl is
            // absent too, the value stays null.
            if ( imageUrlSmall == null || imageUrlSmall.isEmpty() )
                imageUrlSmall = imageUrl;

            String imageUrlBig = data.get("imageUrlBig");
            // Same fallback for the big image. For example, a payload with only imageUrl uses that
            // URL for both sizes.
            if ( imageUrlBig == null || imageUrlBig.isEmpty() )
                imageUrlBig = imageUrl;

            String title = data.get("title");
            // With no title, the notification uses the app's label resource from its
            // ApplicationInfo.
            if ( title == null || title.isEmpty() ){
                int appNameId = getApplicationContext().getApplicationInfo().labelRes;
                title = getApplicationContext().getString(appNameId);
            }

            // This filter runs after title and images are resolved and gets the whole data map, so
            // any key in the payload can suppress the notification.
            if (!NotificationDisplayManager.shouldShowNotification(applicationContext, data)) {
                return;
            }

            // 출력할 푸시 메시지를 재구성한다
            Boolean allowBigContentView = true;

            // allowBigContentView 값이 "false"면 큰 뷰를 사용하지 않는다
            String allowBigContentViewStr = data.get("allowBigContentView");
            // Only the string "false", in any letter case, turns off the big content view. A
            // missing key or any other value, such as "0", keeps it on.
            if ( allowBigContentViewStr != null && allowBigContentViewStr.equalsIgnoreCase("false") )
                allowBigContentView = false;

            // type and key go to the notification unchanged and may be null. The foreground path's
            // colon split is not applied here.
            String type = data.get("type");
            String key = data.get("key");

            // 알림 아이콘
            int icon = R.drawable.icon_google_cookie;

            // The send time in milliseconds is cast to int, which keeps only its low 32 bits. The
            // id can therefore be negative, and two pushes sent in the same millisecond get the
            // same id.
            int campaign_key = (int) remoteMessage.getSentTime();
            // The true argument and the context follow the display manager's parameter order. This
            // and the display filter are the only places the background path hands data on.
            NotificationDisplayManager.displayCustomNotification(campaign_key, icon, title, message, type, key, true, applicationContext, imageUrlSmall, imageUrlBig, bgTypeString, allowBigContentView);
        }
    }
}
