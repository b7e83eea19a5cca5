/*
 * Holds one process-wide websocket connection to a message host taken from ClusterInfo, with the
 * token appended as the URL query. setToken stores the token and runs open on a new thread; the
 * first open starts a three-thread pool running the reconnect, send-queue and ping loops, and
 * later opens rebuild the connection. Incoming text is parsed into Message: pong and welcome clear
 * tokenState, an invalid-token message sets it and notifies stateHander, and any other typed
 * message goes to every registered MessageHander, with chat pushes acknowledged through
 * messageQueue. wsc, tokenState and messageQueue are shared between the socket callbacks and the
 * pool threads.
 */
package com.belvinia.im;

import com.belvinia.BaseObject;
import com.belvinia.Constant;
import com.belvinia.client.ClusterInfo;
import com.belvinia.client.RunningServer;
import com.belvinia.log.LogUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class IMClient extends BaseObject {
	private static IMClient imClient;

	public static boolean isDebuge = false;

	private ClusterInfo clusterInfo = ClusterInfo.getInstance();
	/**
	 * ConcurrentHashMap because onMessage iterates it on the socket's thread while handlers may be
	 * added from others; a repeated key replaces the earlier handler.
	 */
	private Map<String, MessageHander> messageHanders = new ConcurrentHashMap<String, MessageHander>();

	private String token;
	private StateHander stateHander;

	private ExecutorService executorService;

	/**
	 * Capacity 20: addFirst and addLast throw IllegalStateException when full, offerFirst returns
	 * false instead, and take blocks while empty.
	 */
	private BlockingDeque<Message> messageQueue = new LinkedBlockingDeque<Message>(
			20);

	private WebSocketClient wsc;

	/**
	 * Zero after any pong, welcome or ordinary message, the invalid-token constant after a
	 * rejection; MonitorReconnect reads it to decide whether reconnecting is worth trying.
	 */
	private volatile int tokenState;

	// 令牌失效(52)时通知 stateHander 的计数
	private volatile int token_num = 1;
	
	private String wsc_url;

	/**
	 * Picks the first non-null message host, reloading cluster info once if the list is empty;
	 * with no token or no host wsc_url stays null and the current wsc is left untouched.
	 */
	private synchronized void initWSC() {
		wsc_url = null;
		if (token != null && !"".equals(token)) {
			List<RunningServer> messageHosts = clusterInfo.getMessageHosts();
			if (messageHosts == null || messageHosts.size() == 0) {
				clusterInfo.reloadClusterInfo();
				messageHosts = clusterInfo.getMessageHosts();
			}
			if (messageHosts != null && messageHosts.size() != 0) {
				for (RunningServer r : messageHosts) {
					if (r != null) {

						wsc_url = "ws://" + r.getHost() + ":" + r.getPort()
								+ "/messages?" + token;
						break;
					}
				}
			}
		}
		LogUtils.writeLog("initWSC", "initWSC wsc_url="
				+ (wsc_url == null ? null : wsc_url.substring(0, wsc_url.indexOf('?') + 1)));
		if (wsc_url != null && !"".equals(wsc_url)) {
			try {
				// The old client is closed before being replaced, so at most one connection is
				// kept open.
				if (wsc != null) {
					wsc.close();
				}
				wsc = new WebSocketClient(new URI(wsc_url)) {
					@Override
					public void onOpen(ServerHandshake handshakedata) {
						LogUtils.writeLog("msg", "onOpen");
					}

					@Override
					public void onMessage(String message) {
						LogUtils.writeLog("msg", "onMessage");
						if (message != null) {
							LogUtils.writeLog("msg", "message=" + message);
							Message _m = gson.fromJson(message, Message.class);
							Integer _msgType = _m.getMessage_type();

							if (_msgType != null) {
								int msgType = _msgType.intValue();
								// Pong answers the queued PING and is not passed to handlers.
								if (msgType == Constant.MESSAGE_TYPE_PONG) {
									tokenState = 0;
									return;
								}
								if (msgType == Constant.MESSAGE_TYPE_INVALID_TOKEN) {
									tokenState = Constant.MESSAGE_TYPE_INVALID_TOKEN;
									if (stateHander != null) {
										stateHander
												.stateChage(Constant.MESSAGE_TYPE_INVALID_TOKEN);
									}
									return;
								}
								if (msgType == Constant.MESSAGE_TYPE_WELCOME) {
									tokenState = 0;
									return;
								}

								// Any other typed message proves the token still works, so the
								// invalid state is cleared before dispatch.
								tokenState = 0;
								for (MessageHander m : messageHanders.values())
									m.handle(_m);
								if (msgType == Constant.MESSAGE_TYPE_CHAT_PUSH) { // 收到后回执
									ackMsg(_m);
								}
							}

						}
					}

					@Override
					public void onError(Exception ex) {
						LogUtils.writeLog("msg", "onError");
					}

					@Override
					public void onClose(int code, String reason,
							boolean remote) {
						LogUtils.writeLog("msg", "onClose");
					}
				};
				// connect returns before the handshake ends; the loops below poll getReadyState to
				// learn when it is open.
				wsc.connect();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Messages lacking a type or an id get no ack; the ack goes to the queue tail, behind
	 * everything already waiting.
	 */
	private void ackMsg(Message msg) {
		if (msg == null || msg.getMessage_type() == null
				|| msg.getId() == null) {
			return;
		}

		Message m = new Message();
		m.setMessage_type(Constant.MESSAGE_TYPE_CHAT_PUSH_ACK);
		m.setId(msg.getId());
		messageQueue.addLast(m);
	}

	private IMClient() {
	}

	/**
	 * Sends in queue order; while the socket is not open the taken message goes back to the head
	 * and the loop sleeps 6 s (12 s at night), so nothing is dropped or reordered. Interruption
	 * from shutdownNow ends it.
	 */
	class MonitorMessageQueue implements Runnable {
		@Override
		public void run() {

			while (true) {
				try {
					Message msg = messageQueue.take();
					String msg_ = msg.toString();
					if (wsc != null && wsc.getReadyState() == WebSocket.READYSTATE.OPEN) {
						wsc.send(msg_);
						LogUtils.writeLog("MonitorMessageQueue",
								"MonitorMessageQueue send:  msg_=" + msg_);
					} else {
						messageQueue.offerFirst(msg); // 未连上：放回队首，等连上再发
						if (inNight()) {
							Thread.sleep(6 * 2 * 1000); // 等12秒
						} else {
							Thread.sleep(6 * 1000); // 等6秒
						}
					}
				} catch (InterruptedException e) {
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Only while the socket is open, puts PING at the queue head every minute (two at night) so it
	 * goes ahead of queued messages.
	 */
	class SendPingMsg implements Runnable {
		@Override
		public void run() {

			while (true) {

				if (wsc != null && wsc.getReadyState() == WebSocket.READYSTATE.OPEN) {
					LogUtils.writeLog("SendPingMsg", "Message.PING");
					 messageQueue.addFirst(Message.PING);
				}

				try {
					if (inNight()) {
						Thread.sleep(1000 * 60 * 2); // 等2分钟
					} else {
						Thread.sleep(1000 * 60); // 等一分钟
					}

				} catch (InterruptedException e) {
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Backoff counter shared by both reconnect paths: the wait is s_coefficient * six seconds, so
	 * the first retry waits 6 s and the tenth 60 s; the eleventh resets it to 0 and pauses 5
	 * minutes (10 at night).
	 */
	private int s_coefficient = 0;
	private int max_s_coefficient = 10;
	private int six = 6;

	/**
	 * Checks in order: no client yet, open (sleep 12 s, 24 s at night), token rejected (no
	 * reconnect, only notify), otherwise rebuild with backoff.
	 */
	class MonitorReconnect implements Runnable {
		@Override
		public void run() {
			int fiveMinutes = 1000 * 60 * 5;
			while (true) {

				if (wsc == null) {
					LogUtils.writeLog("MonitorReconnect",
							"wsc == null  s_coefficient=" + s_coefficient);
					initWSC();
					s_coefficient++;
					try {
						if (s_coefficient > max_s_coefficient) {
							LogUtils.writeLog(
									"MonitorReconnect",
									"暂停至少5分钟：s_coefficient > max_s_coefficient="
											+ s_coefficient);
							s_coefficient = 0;
							if (inNight()) {
								try {
									Thread.sleep(fiveMinutes * 2);
								} catch (InterruptedException e) {
									return;
								}
							} else {
								try {
									Thread.sleep(fiveMinutes);
								} catch (InterruptedException e) {
									return;
								}
							}
						} else {
							LogUtils.writeLog("MonitorReconnect",
									"wsc==null ：s_coefficient * six * 1000 ="
											+ s_coefficient * six
											+ "秒 ：：s_coefficient="
											+ s_coefficient);
							Thread.sleep(s_coefficient * six * 1000);
						}
					} catch (InterruptedException e) {
						return;
					}
					continue;
				}

				if (wsc.getReadyState() == WebSocket.READYSTATE.OPEN) {
					LogUtils.writeLog("MonitorReconnect",
							"wsc.getReadyState() = WebSocket.READYSTATE.OPEN");

					try {
						if (inNight()) {
							Thread.sleep(six * 2 * 2 * 1000); //  24
						} else {
							Thread.sleep(six * 2 * 1000); //  12
						}
					} catch (InterruptedException e) {
						return;
					}

					continue;
				}

				if (tokenState == Constant.MESSAGE_TYPE_INVALID_TOKEN) {
					// 令牌失效：前3次每分钟通知一次，之后暂停10分钟再重新计数
					LogUtils.writeLog("MonitorReconnect",
							"tokenState == 52  wsc.getReadyState()="
									+ wsc.getReadyState() + " token_num="
									+ token_num);
					// token_num runs 1, 2, 3 with a notice and one-minute sleep each; at 4 it
					// sleeps 10 minutes, drops to 0 and the increment makes it 1 again. It is not
					// reset when the token recovers.
					if (stateHander != null && token_num <= 3) {
						LogUtils.writeLog("MonitorReconnect",
								"stateHander.stateChage ");
						stateHander.stateChage(Constant.MESSAGE_TYPE_INVALID_TOKEN);
					}
					if (token_num <= 3) {
						try {
							Thread.sleep(1000 * 60);
						} catch (InterruptedException e) {
							return;
						}
					} else {
						try {
							Thread.sleep(fiveMinutes * 2);
						} catch (InterruptedException e) {
							return;
						}
						token_num = 0;
					}
					token_num++;
					continue;
				} else {
					LogUtils.writeLog("MonitorReconnect",
							"tokenState != 52  wsc.getReadyState()= "
									+ wsc.getReadyState()
									+ "  s_coefficient=" + s_coefficient);

					// Covers a closed, closing or still-connecting client; initWSC closes it and
					// builds a new one.
					initWSC();
					s_coefficient++;
					try {
						if (s_coefficient > max_s_coefficient) {
							LogUtils.writeLog(
									"MonitorReconnect",
									"暂停至少5分钟：s_coefficient > max_s_coefficient="
											+ s_coefficient);
							s_coefficient = 0;
							if (inNight()) {
								try {
									Thread.sleep(fiveMinutes * 2);
								} catch (InterruptedException e) {
									return;
								}
							} else {
								try {
									Thread.sleep(fiveMinutes);
								} catch (InterruptedException e) {
									return;
								}
							}

						} else {
							LogUtils.writeLog("MonitorReconnect",
									"暂停 ：s_coefficient * six * 1000 ="
											+ s_coefficient * six
											+ "秒 ：：s_coefficient="
											+ s_coefficient);
							Thread.sleep(s_coefficient * six * 1000);
						}
					} catch (InterruptedException e) {
						return;
					}
				}

			}
		}
	}

	/**
	 * open never connects directly: a new pool starts the three loops and MonitorReconnect, seeing
	 * wsc null or not open, builds the connection. With a live pool it rebuilds at once with the
	 * current token.
	 */
	private synchronized void open() {
		LogUtils.writeLog("open", "open()……");
		if (executorService == null || executorService.isShutdown()) {
			LogUtils.writeLog("open", "executorService == null");
			executorService = Executors.newFixedThreadPool(3);
			if (executorService instanceof ThreadPoolExecutor) {
				ThreadPoolExecutor e = (ThreadPoolExecutor) executorService;
				int size = e.getActiveCount();
				if (size == 0) {
					executorService.execute(new MonitorReconnect());
					executorService.execute(new MonitorMessageQueue());
					executorService.execute(new SendPingMsg());
				}
			}
		} else {
			LogUtils.writeLog("open", "executorService != null");
			if (wsc != null) {
				wsc.close();
			}
			initWSC();
		}
	}

	/**
	 * 创建实例对象的方法
	 */
	public static synchronized IMClient getInstance() {
		// Lazy creation under the class lock, so concurrent first calls share one instance.
		if (imClient == null) {
			imClient = new IMClient();
		}
		return imClient;
	}

	// 释放IMClient实例
	public void close() {
		// Handlers, stateHander, token and queued messages are kept; a later setToken reuses them.
		LogUtils.writeLog("msg", "close()");
		if (wsc != null) {
			wsc.close();
		}

		if (this.executorService != null) {
			// 中断各线程，线程收到中断即结束；之后再 setToken 会新建线程池
			this.executorService.shutdownNow();
		}
	}

	public void addMessageHander(String key, MessageHander messageHander) {
		// Null keys or handlers are ignored rather than stored.
		if (key != null && messageHander != null) {
			messageHanders.put(key, messageHander);
		}

	}

	public void addStateHander(StateHander stateHander) {
		// A null argument is ignored, so the single stored handler can be replaced but not
		// cleared.
		if (stateHander != null) {
			this.stateHander = stateHander;
		}
	}

	/**
	 * 设置客户端开始接收消息
	 */
	public synchronized void setToken(String token) {

		// Only whether a token was given is logged, never its value.
		LogUtils.writeLog("setToken", token == null ? "token=null" : "token set");
		this.token = token;

		// open is synchronized and may wait on initWSC, so it runs on its own thread and setToken
		// returns at once.
		new Thread("Thread_setToken") {
			@Override
			public void run() {
				open();
			}

		}.start();

	}

	public static boolean isDebuge() {
		return isDebuge;
	}

	public static void setIsDebuge(boolean isDebuge) {
		IMClient.isDebuge = isDebuge;
	}

	/**
	 * Night is 23:00 to 07:59 in the default time zone: at 23:30 the hour is 23 and this returns
	 * true, at 08:00 it is false. A new SimpleDateFormat per call is used because that class is
	 * not thread-safe.
	 */
	private boolean inNight() {
		long time = System.currentTimeMillis();

		SimpleDateFormat formatter = new SimpleDateFormat("HH");
		String s_hour = formatter.format(time);
		int i_hour = Integer.parseInt(s_hour);
		if (i_hour < 8 || i_hour >= 23) {
			return true;
		}
		return false;
	}
}
