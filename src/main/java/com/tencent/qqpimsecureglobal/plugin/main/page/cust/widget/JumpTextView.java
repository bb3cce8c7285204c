/*
 * Shows a "+size" label that drifts upward and grows, one queued size at a time. jump(size,
 * listener) queues any non-zero size and starts a run only while none is active. jump(listener)
 * pops the head of the queue, resets the base style, sets the text, and hands a task to the plugin
 * host's thread pool. That task steps the top margin and text size every 60 ms, posting each step
 * to a main-looper handler that applies it. At the end the task clears jumping and posts a message
 * that hides the view. The queue advances only on a later jump call; finishing one run does not
 * start the next.
 */
package com.tencent.qqpimsecureglobal.plugin.main.page.cust.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tcs.SizeFormatter;
import tcs.PluginHost;

public class JumpTextView extends TextView {

    private final String TAG = "JumpTextView";
    /**
     * 跳动之前的TextView的字体大小
     */
    private final float baseTextSize = 12;
    /**
     * 存放跳动大小的列表
     */
    private List<Long> pendingSizes = new ArrayList<Long>();

    /**
     * Volatile because it is set on the calling thread and cleared by the pool task.
     */
    private volatile boolean jumping = false;
    /**
     * 当前TextView的 marginTop， 用于重置
     */
    private int baseTopMargin = -1;

    /**
     * Bound to the main looper, so frames posted from the pool thread are applied on the UI
     * thread.
     */
    private Handler mHandler;

    private final int stateIdle = 0;

    private final int stateJumping = 1;

    /**
     * One animation step. Every frame of a run carries the same params object, which the task
     * keeps mutating, so the handler applies whatever margin is current when the message is
     * handled.
     */
    private class JumpFrame {
        ViewGroup.MarginLayoutParams params;
        float textSize;
    }

    public JumpTextView(Context context) {
        super(context);
        // Message 0 applies a frame and keeps the view invisible when its top margin is 0 or less.
        // Message 1 hides the view at the end of a run.
        mHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0 : {
                        setVisibility(View.VISIBLE);
                        setLayoutParams(((JumpFrame)msg.obj).params);
                        setTextSize(((JumpFrame)msg.obj).textSize);
                        if ( ((JumpFrame)msg.obj).params.topMargin <= 0 ) {
                            setVisibility(View.INVISIBLE);
                        }
                        break;
                    }
                    case 1 : {
                        setVisibility(View.INVISIBLE);
                        Bundle bundle = msg.getData();
                        if ( bundle != null ) {
                            long size = bundle.getLong("SIZE");
                            if ( msg.obj != null ) {
                                Object listener = msg.obj;
                            }
                        }
                        break;
                    }

                    default:
                        break;
                }
            }

        };
    }

    /**
     * Installs the same handler as the single-argument constructor.
     */
    public JumpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0 : {
                        setVisibility(View.VISIBLE);
                        setLayoutParams(((JumpFrame)msg.obj).params);
                        setTextSize(((JumpFrame)msg.obj).textSize);
                        if ( ((JumpFrame)msg.obj).params.topMargin <= 0 ) {
                            setVisibility(View.INVISIBLE);
                        }
                        break;
                    }
                    case 1 : {
                        setVisibility(View.INVISIBLE);
                        Bundle bundle = msg.getData();
                        if ( bundle != null ) {
                            long size = bundle.getLong("SIZE");
                            if ( msg.obj != null ) {
                                Object listener = msg.obj;
                            }
                        }
                        break;
                    }

                    default:
                        break;
                }
            }
        };
    }

    /**
     * 设置基准参数
     */
    private void applyBaseStyle() {
        // TextView.setTextSize(float) takes sp units.
        setTextSize(baseTextSize);
        setTextColor(Color.rgb(0x6f, 0xff, 0x20));
        // The cast requires the parent to supply MarginLayoutParams.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)getLayoutParams();
        if ( baseTopMargin == -1 ) {
            baseTopMargin = params.topMargin;
        }
        // Restores the captured top margin and clears the right and bottom margins.
        params.setMargins(params.leftMargin, baseTopMargin, 0, 0);
        setLayoutParams(params);
    }

    /**
     * 开始跳动动画
     *
     * @param size
     * 跳动字节大小
     */
    public void jump(long size, JumpListener listener) {
        // A size of 0 is not queued, so it cannot sit at the head and hold back later sizes.
        if (size != 0) {
            // While a run is active the size only waits in the queue until a later call finds
            // jumping false.
            pendingSizes.add(size);
        }
        if (!jumping) {
            jump(listener);
        }
    }

    public void jump(final JumpListener jumpListener) {
        // An empty queue, or a 0 at its head, starts nothing.
        if (pendingSizes.size() == 0
                || pendingSizes.get(0).longValue() == 0) {
            return;
        }
        // Set before the task is queued, so further jump(size) calls in the meantime only enqueue.
        jumping = true;
        applyBaseStyle();
        final long jumpSize = pendingSizes.remove(0);
        String jumpStr = "^^ jump size " + jumpSize;
        // Sizes under 1024 show empty text and skip the animation loop. For example, 512 ends the
        // task immediately, while 2048 shows "+" and its formatted size.
        if ( jumpSize >= 1024 ) {
            setText("+" + SizeFormatter.formatSize(jumpSize, false));
        } else {
            setText("");
        }

        // Runs on a pool thread and blocks it with sleeps for the whole run.
        Runnable task = new Runnable() {
            @Override
            @SuppressWarnings("deprecation")
            public void run() {
                if ( jumpSize >= 1024 ) {
                    float textSize = baseTextSize;
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)getLayoutParams();
                    int topMargin = baseTopMargin;
                    // The loop runs only when baseTopMargin is above 20; otherwise the run ends at
                    // once.
                    while ( topMargin > 20 ) {
                        // The compound assignment truncates back to int, so 100 - 1.5 stores 98. A
                        // positive margin therefore drops by 2 per step: from 100, 40 steps over
                        // about 2.4 s end at margin 20 and text size about 16.
                        topMargin -= 1.5;
                        textSize += 0.1;

                        params.setMargins(params.leftMargin, topMargin, 0, 0);
                        JumpFrame frame = new JumpFrame();
                        frame.params = params;
                        frame.textSize = textSize;
                        Message message = mHandler.obtainMessage(0);
                        message.obj = frame;
                        message.sendToTarget();
                        try {
                            Thread.sleep(60);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Cleared before the end message is sent, so a jump call arriving afterwards can
                // start a new run even before the view is hidden.
                jumping = false;
                Message message = mHandler.obtainMessage(1);
                message.obj = jumpListener;
                Bundle data = new Bundle();
                data.putLong("SIZE", jumpSize);
                message.setData(data);
                message.sendToTarget();
            }

        };

        // The method returns at once; the animation continues on the pool thread.
        PluginHost.getInstance().getThreadPool().addTask(task, null);
        return;
    }

}
