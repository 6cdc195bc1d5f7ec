/*
 * Handles broadcasts in three ways, chosen by the kind given at construction, and casts the stored
 * target to match that kind. Kind 0 refreshes a StatusRefresher on any broadcast, taking the codec
 * snapshot of a status reply into the audio monitor first. Kind 1 renders a
 * status reply into a DiagnosticsActivity, filling its views and report text. Every other kind
 * copies reply fields into MainActivity state and then redraws its cards. Both reply paths act
 * only on intents whose action is the status-reply action and that carry a "status_bundle" extra.
 * Each of them first removes the activity's pending handler callback.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

import io.github.dalvario.phonemicguard.ForceMicApp;
import io.github.dalvario.phonemicguard.config.UiPrefsStore;
import io.github.dalvario.phonemicguard.hook.BluetoothCodecSnapshot;
import io.github.dalvario.phonemicguard.ui.AudioMonitorActivity;
import io.github.dalvario.phonemicguard.ui.DiagnosticsActivity;
import io.github.dalvario.phonemicguard.ui.MainActivity;
import io.github.libxposed.service.XposedService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class StatusReceiver extends BroadcastReceiver {
   /**
    * 0 selects refresh, 1 selects the diagnostics path and any other value selects the main-screen
    * path; a target of the wrong class makes the cast in onReceive throw ClassCastException.
    */
   public final int kind;
   public final Object target;

   public StatusReceiver(int kind, Object target) {
      super();
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      int kind = this.kind;
      // Starts empty so that a reply without "framework_summary" leaves it as ""; the diagnostics
      // path then replaces it, while the main path stores the empty string as is.
      String summary = "";
      Object target = this.target;
      String action;
      Bundle bundle;
      boolean isStatusReply;
      switch(kind) {
      case 0:
         bundle = intent != null ? intent.getBundleExtra("status_bundle") : null;
         if (bundle != null) {
            ((AudioMonitorActivity)target).codecSnapshot = BluetoothCodecSnapshot.Companion.fromBundle(bundle.getBundle("bt_codec_bundle"));
         }
         ((StatusRefresher)target).refresh();
         break;
      case 1:
         // A null intent gives a null action, which fails the action comparison, so nothing is
         // done.
         if (intent != null) {
            action = intent.getAction();
         } else {
            action = null;
         }

         if (Intrinsics.areEqual(action, "io.github.dalvario.phonemicguard.ACTION_STATUS_REPLY")) {
            isStatusReply = true;
         } else {
            isStatusReply = false;
         }

         if (isStatusReply) {
            // Returning here, before removeCallbacks, leaves the timeout runnable scheduled when
            // the extra is missing.
            bundle = intent.getBundleExtra("status_bundle");
            if (bundle == null) {
               return;
            }

            DiagnosticsActivity activity = (DiagnosticsActivity)target;
            List empty = CollectionsKt.emptyList();
            // Removes the pending timeout callback so it cannot run after this reply has been
            // rendered.
            activity.handler.removeCallbacks(activity.timeoutRunnable);
            activity.probing = bundle.getBoolean("active", false);
            // Any missing count reads as 0 because of the default argument.
            int blockedCount = bundle.getInt("blocked_count", 0);
            int btBlockedCount = bundle.getInt("bt_blocked_count", 0);
            int btScoPreventedCount = bundle.getInt("bt_sco_prevented_count", 0);
            int downgradedCount = bundle.getInt("downgraded_count", 0);
            int btAllowedCount = bundle.getInt("bt_allowed_count", 0);
            List hookPoints = bundle.getStringArrayList("hook_points");
            // Missing lists are replaced with the shared empty list so that the later size,
            // isEmpty, iteration and join calls never see null.
            if (hookPoints == null) {
               hookPoints = empty;
            }

            List usbOutputCards = bundle.getStringArrayList("usb_output_cards");
            if (usbOutputCards == null) {
               usbOutputCards = empty;
            }

            List trackedInputs = bundle.getStringArrayList("tracked_inputs");
            if (trackedInputs == null) {
               trackedInputs = empty;
            }

            List logs = bundle.getStringArrayList("logs");
            if (logs == null) {
               logs = empty;
            }

            String deviceInfo = bundle.getString("device_info");
            if (deviceInfo == null) {
               deviceInfo = "";
            }

            String frameworkSummary = bundle.getString("framework_summary");
            if (frameworkSummary != null) {
               summary = frameworkSummary;
            }

            // Fall back to the locally known framework when the reply carries no summary.
            boolean summaryBlank = StringsKt.isBlank(summary);
            // isBlank also treats a whitespace-only summary as missing; if describe() returns null
            // too, the fixed literal is used instead.
            if (summaryBlank) {
               Handler mainHandler = ForceMicApp.mainHandler;
               String described = FrameworkInfo.describe();
               summary = described;
               if (described == null) {
                  summary = "libxposed API 101/102";
               }
            }

            String syncChannel;
            // The label depends only on whether remote preferences are ready at the moment the
            // reply arrives.
            if (UiPrefsStore.INSTANCE.isRemotePrefsReady()) {
               syncChannel = "已连接 (RemotePreferences)";
            } else {
               syncChannel = "广播热同步通道";
            }

            Object scopesResult;
            // A null service or null point list leaves null, and any Throwable is wrapped in
            // ErrorResult, which the next step maps to null, so any of these cases only drops the
            // scopes line.
            try {
               Handler serviceHandler = ForceMicApp.mainHandler;
               XposedService service = ForceMicApp.xposedService;
               scopesResult = null;
               if (service != null) {
                  ArrayList points = service.points();
                  if (points != null) {
                     // Joins the points with ", " and passes the helper's default arguments for
                     // the remaining parameters.
                     scopesResult = CollectionJoiner.joinToString(points, ", ", null, null, null, 62);
                  }
               }
            } catch (Throwable error) {
               scopesResult = new ErrorResult(error);
            }

            Object scopesValue = scopesResult;
            if (scopesResult instanceof ErrorResult) {
               scopesValue = null;
            }

            String grantedScopes = (String)scopesValue;

            // Rebuilds the codec snapshot from the nested "bt_codec_bundle" and formats it into
            // display fields for this activity.
            CodecInfo codecInfo = CodecFormatter.format(activity, BluetoothCodecSnapshot.Companion.fromBundle(bundle.getBundle("bt_codec_bundle")));
            // Both colours come from app resources and tint the status card and its two text
            // views.
            int cardColor = activity.getColor(2131034898);
            int textColor = activity.getColor(2131034899);
            ActivityDiagnosticsBinding binding = activity.binding;
            // Every binding access rechecks for null and throws through throwNotInitialized, so
            // the activity must have set binding before any reply arrives.
            if (binding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               throw null;
            } else {
               ((MaterialCardView)binding.statusCard).setCardBackgroundColor(cardColor);
               binding = activity.binding;
               if (binding == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("binding");
                  throw null;
               } else {
                  ((TextView)binding.statusText).setTextColor(textColor);
                  binding = activity.binding;
                  if (binding == null) {
                     Intrinsics.throwUninitializedPropertyAccessException("binding");
                     throw null;
                  } else {
                     ((TextView)binding.deviceText).setTextColor(textColor);
                     binding = activity.binding;
                     if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                     } else {
                        ((TextView)binding.statusText).setText("系统框架已连接 · ".concat(summary));
                        binding = activity.binding;
                        if (binding == null) {
                           Intrinsics.throwUninitializedPropertyAccessException("binding");
                           throw null;
                        } else {
                           ((TextView)binding.deviceText).setText(deviceInfo);
                           binding = activity.binding;
                           if (binding == null) {
                              Intrinsics.throwUninitializedPropertyAccessException("binding");
                              throw null;
                           } else {
                              ((TextView)binding.inputText).setText(String.valueOf(blockedCount));
                              binding = activity.binding;
                              if (binding == null) {
                                 Intrinsics.throwUninitializedPropertyAccessException("binding");
                                 throw null;
                              } else {
                                 ((TextView)binding.outputText).setText(String.valueOf(btBlockedCount));
                                 binding = activity.binding;
                                 if (binding == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                    throw null;
                                 } else {
                                    ((TextView)binding.footerText).setText(String.valueOf(downgradedCount + btScoPreventedCount));
                                    String codecDescription;
                                    if (codecInfo.connected) {
                                       String name = codecInfo.deviceName;
                                       String codec = codecInfo.codecName;
                                       String label = codecInfo.label;
                                       String shownLabel;
                                       // An empty label falls back to the fallback field, giving
                                       // for example "name [codec] (fallback)".
                                       if (label.length() == 0) {
                                          shownLabel = codecInfo.fallback;
                                       } else {
                                          shownLabel = codecInfo.label;
                                       }

                                       codecDescription = name + " [" + codec + "] (" + shownLabel + ')';
                                    } else {
                                       codecDescription = "未连接";
                                    }

                                    // Builds the details text from these lines in order:
                                    // framework, sync channel, optional scopes, Bluetooth counts,
                                    // codec, a blank line, the hook list with its count, USB cards
                                    // and tracked inputs, with no newline after the last line.
                                    StringBuilder details = new StringBuilder();
                                    details.append("运行框架：".concat(summary));
                                    details.append('\n');
                                    details.append("配置同步：".concat(syncChannel));
                                    details.append('\n');
                                    // The scopes line appears only when the join produced
                                    // non-blank text.
                                    if (grantedScopes != null && !StringsKt.isBlank(grantedScopes)) {
                                       details.append("已授权作用域：".concat(grantedScopes));
                                       details.append('\n');
                                    }

                                    details.append("蓝牙统计：拦截=" + btBlockedCount + " | 防降质(保A2DP)=" + btScoPreventedCount + " | 放行=" + btAllowedCount);
                                    details.append('\n');
                                    details.append("蓝牙规格：".concat(codecDescription));
                                    details.append("\n\n");
                                    details.append("已生效 Hook 节点 (" + hookPoints.size() + ")：");
                                    details.append('\n');
                                    if (hookPoints.isEmpty()) {
                                       details.append("  (无)\n");
                                    } else {
                                       // The loop's update clause appends the newline after each
                                       // item, so points a and b produce "  • a\n  • b\n".
                                       for(Iterator iterator = hookPoints.iterator(); iterator.hasNext(); details.append('\n')) {
                                          String line = "  • " + (String)iterator.next();
                                          details.append(line);
                                       }
                                    }

                                    // Together with the newline after the last hook item, this
                                    // leaves a blank line before the USB line.
                                    details.append('\n');
                                    String usbCards;
                                    // An empty list shows a placeholder; otherwise the card names
                                    // are joined with ", ".
                                    if (usbOutputCards.isEmpty()) {
                                       usbCards = "无";
                                    } else {
                                       usbCards = CollectionJoiner.joinToString(usbOutputCards, ", ", null, null, null, 62);
                                    }

                                    String usbLine = "活跃 USB 放音声卡：".concat(usbCards);
                                    details.append(usbLine);
                                    details.append('\n');
                                    String inputs;
                                    if (!trackedInputs.isEmpty()) {
                                       // Inputs are joined with "; ", unlike the ", " used for
                                       // cards and scopes.
                                       inputs = CollectionJoiner.joinToString(trackedInputs, "; ", null, null, null, 62);
                                    } else {
                                       inputs = "无";
                                    }

                                    String inputsLine = "已追踪输入设备：".concat(inputs);
                                    details.append(inputsLine);
                                    String detailsText = details.toString();
                                    binding = activity.binding;
                                    if (binding == null) {
                                       Intrinsics.throwUninitializedPropertyAccessException("binding");
                                       throw null;
                                    } else {
                                       ((TextView)binding.hookText).setText(detailsText);
                                       String logText;
                                       // With no logs a hint placeholder is shown; otherwise the
                                       // entries are joined one per line.
                                       if (logs.isEmpty()) {
                                          logText = "暂无拦截记录。请插入或连接耳机后再点击“重新探测”。";
                                       } else {
                                          logText = CollectionJoiner.joinToString(logs, "\n", null, null, null, 62);
                                       }

                                       binding = activity.binding;
                                       if (binding == null) {
                                          Intrinsics.throwUninitializedPropertyAccessException("binding");
                                          throw null;
                                       }

                                       ((TextView)binding.logText).setText(logText);
                                       // Combines a fixed status label, the device info, a counts
                                       // line and the details and log text already shown. For
                                       // example, counts 1, 0, 2, 3 and 4 give "wiredBlocked=1,
                                       // btBlocked=0, btScoPrevented=2, downgraded=3,
                                       // btAllowed=4".
                                       String report = activity.buildReport("ACTIVE (system_server)", deviceInfo, "wiredBlocked=" + blockedCount + ", btBlocked=" + btBlockedCount + ", btScoPrevented=" + btScoPreventedCount + ", downgraded=" + downgradedCount + ", btAllowed=" + btAllowedCount, detailsText, logText);
                                       activity.statusText = report;

                                       // A successful render returns here, so the break below is
                                       // reached only when the action is not a status reply.
                                       return;
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
         break;
      default:
         // Uses the same action check and extra check as the diagnostics path.
         if (intent != null) {
            action = intent.getAction();
         } else {
            action = null;
         }

         if (Intrinsics.areEqual(action, "io.github.dalvario.phonemicguard.ACTION_STATUS_REPLY")) {
            isStatusReply = true;
         } else {
            isStatusReply = false;
         }

         if (isStatusReply) {
            bundle = intent.getBundleExtra("status_bundle");
            if (bundle == null) {
               return;
            }

            MainActivity mainActivity = (MainActivity)target;
            // Removes the pending refreshTask callback before the reply's values are applied.
            mainActivity.handler.removeCallbacks(mainActivity.refreshTask);
            mainActivity.moduleActive = bundle.getBoolean("active", false);
            // Any reply with a bundle marks the framework as connected; whether the module is
            // active comes separately from "active", which defaults to false.
            mainActivity.frameworkConnected = true;
            ArrayList hookPoints = bundle.getStringArrayList("hook_points");
            int pointCount;
            // A missing hook list counts as 0 points.
            if (hookPoints != null) {
               pointCount = hookPoints.size();
            } else {
               pointCount = 0;
            }

            mainActivity.hookPointCount = pointCount;
            // Counts only wired and Bluetooth blocks, leaving out the SCO-prevented and downgraded
            // counts: for example, 2 Bluetooth plus 3 wired gives 5.
            mainActivity.interceptCount = bundle.getInt("bt_blocked_count", 0) + bundle.getInt("blocked_count", 0);
            String frameworkSummary = bundle.getString("framework_summary");
            if (frameworkSummary != null) {
               summary = frameworkSummary;
            }

            // Unlike the diagnostics path, a blank summary is stored without any fallback.
            mainActivity.cachedStatus = summary;
            mainActivity.codecSnapshot = BluetoothCodecSnapshot.Companion.fromBundle(bundle.getBundle("bt_codec_bundle"));
            // Both refreshes run after every field has been assigned, so the cards read the values
            // from this reply.
            mainActivity.refreshStatusCard();
            mainActivity.refreshDeviceStatus();
         }
      }
   }
}
