/*
 * Sends plain GET, URL-encoded POST and multipart POST requests to the hosts registered for a
 * service type, and turns the JSON reply into a caller-chosen type with Gson. The cycle methods
 * take a host list from the shared ClusterInfo singleton and try each host in turn through httpGet
 * or httpPost. They return the first reply. If every host throws, they reload the cluster, try a
 * second round, and then throw IOException. All instances share a static request counter: once it
 * passes 5000, the next request reloads the cluster first, and replies with a status kept in
 * codeMap push it up by 500 so that reload comes sooner.
 */
package com.belvinia.client;

import com.fasterxml.uuid.Generators;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.belvinia.Constant;
import com.belvinia.ResponseCode;
import com.belvinia.log.LogUtils;
import com.squareup.mimecraft.FormEncoding;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 想用客户端，可以继承我这个类。各个模块继承
 * http请求 httpPost httpGet 
 * 失败重试
 * 高可用
 */

public class BasicClient {
	protected static final String CLIENT_ID = "CLIENT_ID";
	protected static final String CLIENT_KEY = "CLIENT_KEY";
	/**
	 * Loaded once, when the class is first used, from the CommonProperties singleton, and shared
	 * by every subclass.
	 */
	protected static final  Map<String, String> properties = CommonProperties.getInstance().getProperties();
	private static String TAG = BasicClient.class.getName();
	/**
	 * Content type put on the body that httpPost builds from a FormEncoding.Builder.
	 */
	private static MediaType MEDIA_TYPE_FORM = MediaType.parse("application/x-www-form-urlencoded");
    /**
     * Static, so it is shared by all instances; addQueue trims it to the newest
     * CONCURRENT_LINKED_QUEUE_MAX_LEN ids.
     */
    private static ConcurrentLinkedQueue concurrentLinkedQueue = new ConcurrentLinkedQueue();
    private static int CONCURRENT_LINKED_QUEUE_MAX_LEN = 20;

    //请求次数
    private static AtomicInteger HTTP_TIMES=new AtomicInteger(0);
    //请求得次数阀值
    private static int HTTP_TIMES_MAX=5000;
    
    
	/**
	 * The single ClusterInfo instance, so every client reads the same host lists.
	 */
	private static ClusterInfo clusterInfo = ClusterInfo.getInstance();
	protected final Gson gson = new Gson();
    /**
     * Each BasicClient owns its own OkHttpClient, which the constructor configures.
     */
    private OkHttpClient client = new OkHttpClient();
    
    //出现这些状态码时HTTP_TIMES加500，促使尽快重新初始化host
    private Map<Integer, String> codeMap = new HashMap<Integer, String>();
   
    /**
     * Sets the connect, read and write timeouts to 15 seconds each, so a stuck host throws and the
     * cycle methods move on to the next one. Also registers the status codes that speed up a host
     * reload.
     */
    public BasicClient() {
        
        if (client != null) {
            client.setConnectTimeout(15, TimeUnit.SECONDS);
            client.setReadTimeout(15, TimeUnit.SECONDS);
            client.setWriteTimeout(15, TimeUnit.SECONDS);
            
            
            codeMap.put(ResponseCode.HTTP_NOT_FOUND, "404");
            codeMap.put(ResponseCode.HTTP_SERVER_ERROR, "500");
            
        }
    }

     /**
     * get
     *
     * @param urlConfig 服务地址配置
     * @param type 返回结果的类型
     * @param params url参数
     */
     protected <T>  T get(ServiceURL urlConfig, Type type, Object... params) throws IOException {
        // A null givenHosts means the registered hosts are used, with a reload if the first round
        // fails.
        T result = cycleHttpGet(urlConfig,type, null, params);

        return result;
    }
     /**
      * get，不带url参数，只请求给定的hosts
      *
      * @param hosts 要请求的host
      * @param urlConfig 服务地址配置
      * @param type 返回结果的类型
      */
     protected <T>  T get(List<RunningServer> hosts, ServiceURL urlConfig, Type type) throws IOException {
         // The cast passes a null params array rather than an array holding one null.
         return cycleHttpGet(urlConfig, type, hosts, (Object[]) null);
     }
     /**
      * get，不带url参数
      *
      * @param urlConfig 服务地址配置
      * @param type 返回结果的类型
      */
      protected <T>  T get(ServiceURL urlConfig, Type type) throws IOException {
          // The null goes in as the varargs array itself, so generateUrl receives null params.
          T result = get(urlConfig,type, null);
         return result;
     }


    /**
     * 依次请求各个host，失败后重新初始化host再试一轮
     *
     * @param urlConfig 服务地址配置
     * @param type 返回结果的类型
     * @param givenHosts 只请求这些host（不重新初始化），null时用配置的host
     * @param params url参数
     */
    private <T> T cycleHttpGet(ServiceURL urlConfig, Type type, List<RunningServer> givenHosts, Object... params) throws IOException {
        // One time-based id tags this call and is sent to every host tried, so all retries of one
        // request share the same rid.
        String rid = generateUUID();
        // Built once, as rid=<uuid>&api_version=1.0.0, and appended to each host URL below.
        String r_v=new StringBuilder().append("rid=").append(rid).append("&api_version=").append("1.0.0").toString();
        addQueue(rid);
        int serviceType = urlConfig.getServiceType();
        // givenHosts is used as passed; otherwise this is a shuffled copy of the hosts registered
        // for the service type.
        List<RunningServer> hosts = givenHosts != null ? givenHosts : getHosts(serviceType);
    	String error="ok-http request error";
    	
        loop:
        for (int i = 1; i < 3; i++) {
	    	    	
        	LogUtils.writeLog(TAG, "cycleHttpGet i次数=" + i);
            // With no hosts this round does nothing and falls through to the reload.
            if (hosts == null || hosts.size() <= 0) {
            	 
            } else {
                int h = 1;
                for (RunningServer hs : hosts) {
                    String host = hs.getHost();
                    String port = hs.getPort().toString();
                    String fullFormatUrl = urlConfig.generateUrl(host, port, params);
                    fullFormatUrl=fullFormatUrl+(fullFormatUrl.indexOf("?")>-1?new StringBuilder().append("&").append(r_v).toString():new StringBuilder().append("?").append(r_v).toString());
                    LogUtils.writeLog(TAG, new StringBuilder().append("cycleHttpGet hosts次数").append(h++).append(" fullFormatUrl=").append(fullFormatUrl).toString());
                    try {
                        long c_times = System.currentTimeMillis();
                        String getStr = httpGet(fullFormatUrl);
                        LogUtils.writeLog(TAG, new StringBuilder().append("cycleHttpGet httpGet end  ms=").append(System.currentTimeMillis() - c_times).toString());
                        // For an unsuccessful status, httpGet returns {"code":N} instead of
                        // throwing. That reply is parsed and returned here, and the remaining
                        // hosts are not tried; only an exception moves on to the next host.
                        if (getStr != null) {
                            return parseT(getStr, type);
                        }
                    }  catch (IOException e) {
                        LogUtils.writeLog(TAG, "cycleHttpGet", e);
                    } catch (Exception e) {
            		    LogUtils.writeLog(TAG,new StringBuilder().append("cycleHttpGet Exception异常！").append(e).toString());
            		 }	
                }
            }
            // Given hosts get one round only: no reload, no other host.
            if (givenHosts != null) {
                break loop;
            }
            // The reload happens only after the first round, so a failing second round ends the
            // method without another reload.
            if (i == 1) {
            	LogUtils.writeLog(TAG, "cycleHttpGet init hosts ");
                reloadClusterInfo();
                hosts = getHosts(serviceType);
                // If the reload leaves no hosts, the second round is skipped and the error message
                // records that.
                if (hosts == null ||hosts.size()==0) {
                	error="host init error";
                	LogUtils.writeLog(TAG,new StringBuilder().append(hosts).append(" is null").toString(),LogUtils.LogFun.INFO);
                	break loop;
                }
            }
        }
        LogUtils.writeLog(TAG, "cycleHttpGet end urlConfig=" + urlConfig.getUrl());
        // Reached only when every host in both rounds (or the given hosts' one round) threw, or
        // when no hosts exist after the reload.
        throw new IOException(error);
    }

    public  String httpGet(String url) throws IOException {
    	
    	// The first test is a cheap read. getAndSet(0) then lets only a thread that still sees the
    	// high value reset the counter and reload; a racing thread gets the small value back and
    	// skips. Example: at 5001, this call resets the counter to 0, reloads, then counts itself
    	// as 1.
    	if(HTTP_TIMES.get()>HTTP_TIMES_MAX && HTTP_TIMES.getAndSet(0)>HTTP_TIMES_MAX){
        	LogUtils.writeLog(TAG,new StringBuilder().append("httpGet :HTTP_TIMES > HTTP_TIMES_MAX 即将初始化host").toString());
        	reloadClusterInfo();
        }
        // Counts every request, including ones that will fail.
        HTTP_TIMES.incrementAndGet();
        Request request = new Request.Builder().url(url).get().build();
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()){
            int code = response.code();
            // Each status in codeMap adds 500 on top of the 1 above. Starting from 0, ten such
            // replies bring the counter to 10 × 501 = 5010, so the eleventh request reloads the
            // hosts.
            if(codeMap.containsKey(code))
            	HTTP_TIMES.addAndGet(500);//出错的时候加快重新初始化host
        	// The body is closed before returning and only the status code is kept.
        	response.body().close();
        	return httpFailure(code);  
        }else{
            // string() reads the whole body into memory.
            return response.body().string();
        }
    }


    /**
     * post，不带url参数
     *
     * @param urlConfig 服务地址配置
     * @param builder 表单参数
     * @param type 返回结果的类型
     */
    protected  <T> T post(ServiceURL urlConfig, FormEncoding.Builder builder, Type type) throws IOException {
    	 // null is passed as the restfulParams array itself.
    	 T result =post(urlConfig,builder, type,null);  
         return result;
    }
    /**
     * post
     *
     * @param urlConfig 服务地址配置
     * @param builder 表单参数
     * @param type 返回结果的类型
     * @param restfulParams url参数
     */
    protected  <T> T post(ServiceURL urlConfig, FormEncoding.Builder builder, Type type, Object... restfulParams) throws IOException {
        T result =cycleHttpPost(urlConfig,builder, type, restfulParams);  
        return result;
    }

    /**
     * 依次请求各个host，失败后重新初始化host再试一轮
     *
     * @param urlConfig 服务地址配置
     * @param builder 表单参数
     * @param type 返回结果的类型
     * @param restfulParams url参数
     */
    private <T> T cycleHttpPost(ServiceURL urlConfig, FormEncoding.Builder builder, Type type, Object... restfulParams) throws IOException {
        String rid = generateUUID();
        // rid and api_version travel in the form body rather than the URL. httpPost rebuilds this
        // same builder for every host tried, so all attempts send the same fields.
        builder.add("rid",rid);//在post里面拼rid  
        builder.add("api_version","1.0.0");
        addQueue(rid);
        int serviceType = urlConfig.getServiceType();
        // This overload always uses the registered hosts; it has no given-hosts option.
        List<RunningServer> hosts = getHosts(serviceType);
        String error="cycleHttpPost request error";
        LogUtils.writeLog(TAG, "cycleHttpPost start urlConfig=" + urlConfig.getUrl());
        loop:
        for (int i = 1; i < 3; i++) {
        	LogUtils.writeLog(TAG, "cycleHttpPost i次数=" + i);
           
            if (hosts == null || hosts.size() <= 0) {
                
            } else {
                int h = 1;
                for (RunningServer hs : hosts) {
                    String host = hs.getHost();
                    String port = hs.getPort().toString();
                    String fullFormatUrl = urlConfig.generateUrl(host, port, restfulParams);
                    LogUtils.writeLog(TAG, new StringBuilder().append("cycleHttpPost  hosts次数").append(h++).append(" fullFormatUrl=").append(fullFormatUrl).toString());
					try {
	                    long c_times = System.currentTimeMillis();
	                    String postStr = httpPost(fullFormatUrl, builder);
	            		LogUtils.writeLog(TAG, new StringBuilder().append("cycleHttpPost httpPost end  ms=").append(System.currentTimeMillis() - c_times).toString());		
	                    // As with GET, an unsuccessful status comes back as a {"code":N} reply and
	                    // is returned without trying further hosts.
	                    if (postStr != null) {
	                        return parseT(postStr, type);
	                    }
                     } catch (IOException e) {
                       LogUtils.writeLog(TAG, new StringBuilder().append("cycleHttpPost =").append(i).toString());                        
                    } catch (Exception e) {
            		   LogUtils.writeLog(TAG,new StringBuilder().append("cycleHttpPost Exception异常！").append(i).toString());
            		 }
                }
            }

            if (i == 1) {
            	LogUtils.writeLog(TAG, "cycleHttpPost init hosts ");
                reloadClusterInfo();
                hosts = getHosts(serviceType);
                if (hosts == null ||hosts.size()==0) {
                	error="cycleHttpPost host init error";
                	LogUtils.writeLog(TAG,new StringBuilder().append(hosts).append(" is null").toString(),LogUtils.LogFun.INFO);
                	break loop;
                }
            }
        }
        LogUtils.writeLog(TAG, "cycleHttpPost end urlConfig=" + urlConfig.getUrl());
        throw new IOException(error);
    }
    
    public  String httpPost(String url,FormEncoding.Builder builder) throws IOException {
         
         // Same counter check as httpGet. GET and both POST forms share one counter.
         if(HTTP_TIMES.get()>HTTP_TIMES_MAX && HTTP_TIMES.getAndSet(0)>HTTP_TIMES_MAX){
         	LogUtils.writeLog(TAG,new StringBuilder().append("httpPost:HTTP_TIMES > HTTP_TIMES_MAX 即将初始化host").toString());
         	reloadClusterInfo();
         }
         
         HTTP_TIMES.incrementAndGet();
         LogUtils.writeLog(TAG, "url = " +url);
         // The encoded form is written to a byte array and then wrapped as an okhttp RequestBody
         // labelled with MEDIA_TYPE_FORM.
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         builder.build().writeBodyTo(out);
          RequestBody body = RequestBody.create(MEDIA_TYPE_FORM, out.toByteArray());

         Request req = new Request.Builder().url(url).post(body).build();
         Response response = client.newCall(req).execute();
         
         if (!response.isSuccessful()){
             
             int code = response.code();
             // Same 500-point addition as in httpGet.
             if(codeMap.containsKey(code))
             	HTTP_TIMES.addAndGet(500);//出错的时候加快重新初始化host
         	response.body().close();
         	return httpFailure(code);  
         }else{
             return response.body().string();
         }
         
     }
  
  
    
    /**
     * formParams and files become multipart form-data parts, and restfulParams fill in the URL.
     */
    protected <T> T post(ServiceURL urlConfig, Map<String, String>formParams,Map<String, File> files, Type type,Object... restfulParams) throws IOException{
    	return cycleHttpPost(urlConfig,  formParams, files, type,  restfulParams);
    }
    
    protected <T> T post(ServiceURL urlConfig, Map<String, String>formParams,Map<String, File> files, Type type) throws IOException{
    	// null goes in as the restfulParams array.
    	return post(urlConfig, formParams, files, type, null);
    }
    

    /**
     * Unlike the form-encoded variant, this adds no rid or api_version and puts nothing in the id
     * queue. The host rounds, reload and error handling are otherwise the same.
     */
    private <T> T cycleHttpPost(ServiceURL urlConfig, Map<String, String>formParams,Map<String, File> files, Type type,Object... restfulParams) throws IOException {
       
        int serviceType = urlConfig.getServiceType();
        List<RunningServer> hosts = getHosts(serviceType);
        String error="cycleHttpPost request error";
        LogUtils.writeLog(TAG, "cycleHttpPost start urlConfig=" + urlConfig.getUrl());
        loop:
        for (int i = 1; i < 3; i++) {
        	LogUtils.writeLog(TAG, "cycleHttpPost i次数=" + i);
           
            if (hosts == null || hosts.size() <= 0) {
               
            } else {
                int h = 1;
                for (RunningServer hs : hosts) {
                    String host = hs.getHost();
                    String port = hs.getPort().toString();
                    String fullFormatUrl = urlConfig.generateUrl(host, port, restfulParams);
                    LogUtils.writeLog(TAG, new StringBuilder().append("cycleHttpPost  hosts次数").append(h++).append(" fullFormatUrl=").append(fullFormatUrl).toString());
					try {
	                    long c_times = System.currentTimeMillis();
	                    // Each host attempt builds a new multipart body from the two maps.
	                    String postStr = httpPost(fullFormatUrl,formParams, files);
	            		LogUtils.writeLog(TAG, new StringBuilder().append("cycleHttpPost httpPost end  ms=").append(System.currentTimeMillis() - c_times).toString());		
	                    if (postStr != null) {
	                        return parseT(postStr, type);
	                    }
                     } catch (IOException e) {
                       LogUtils.writeLog(TAG, new StringBuilder().append("cycleHttpPost =").append(i).toString());                        
                    } catch (Exception e) {
            		   LogUtils.writeLog(TAG,new StringBuilder().append("cycleHttpPost Exception异常！").append(i).toString());
            		 }
                }
            }

            if (i == 1) {
            	LogUtils.writeLog(TAG, "cycleHttpPost init hosts ");
                reloadClusterInfo();
                hosts = getHosts(serviceType);
                if (hosts == null ||hosts.size()==0) {
                	error="cycleHttpPost host init error";
                	LogUtils.writeLog(TAG,new StringBuilder().append(hosts).append(" is null").toString(),LogUtils.LogFun.INFO);
                	break loop;
                }
            }
        }
        LogUtils.writeLog(TAG, "cycleHttpPost end urlConfig=" + urlConfig.getUrl());
        throw new IOException(error);
    }
    
    public String httpPost(String url,Map<String, String>formParams,Map<String, File> files) throws IOException {
         
         if(HTTP_TIMES.get()>HTTP_TIMES_MAX && HTTP_TIMES.getAndSet(0)>HTTP_TIMES_MAX){
         	LogUtils.writeLog(TAG,new StringBuilder().append("httpPost:HTTP_TIMES > HTTP_TIMES_MAX 即将初始化host").toString());
         	reloadClusterInfo();
         }
         
         HTTP_TIMES.incrementAndGet();
         LogUtils.writeLog(TAG, new StringBuilder().append("url = ").append(url).toString());

         MultipartBuilder multipartBuilder = new MultipartBuilder().type(MultipartBuilder.FORM);
         // Null or empty maps are allowed. Entries whose key or value is null are skipped rather
         // than sent.
         if(formParams != null && formParams.size() > 0){
             Set<Entry<String, String>> entrySet = formParams.entrySet();
             for (Entry<String, String> entry : entrySet) {
            	 String key = entry.getKey();
            	 String value = entry.getValue();
            	 if(key != null && value != null){            		 
            		 multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
            	 }
             }
         }
         
         if(files != null && files.size() > 0){
           Set<Entry<String, File>> entrySet = files.entrySet();
           for (Entry<String, File> entry : entrySet) {
               String key = entry.getKey();
               File file = entry.getValue();
               if(key != null && file != null){            		 
	               // Each file becomes a part named by its map key, with the file's own name as
	               // filename and a null MediaType.
	               multipartBuilder.addFormDataPart(key, file.
	               getName(), RequestBody.create(null, file));
               }
          }
         }
         
         RequestBody requestBody = multipartBuilder.build();
         Request request = new Request.Builder().url(url).post(requestBody).build();
         Response response = client.newCall(request).execute();
         
         if (!response.isSuccessful()){
        	 int code = response.code();
             if(codeMap.containsKey(code))
             	HTTP_TIMES.addAndGet(500);//出错的时候加快重新初始化host
         	response.body().close();
         	return httpFailure(code);  
         }else{
        	 
            return response.body().string();
         }
         
     }

    
    
    //部分服务器宕机或请求失败的时候返回的信息
    public  String httpFailure(int code) {
        // Stands in for the reply body on an unsuccessful status. For example, 503 gives
        // {"code":503}, so callers parse an object holding only a code instead of catching an
        // exception.
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        return result.toString();
    }

    /**
     * reloadClusterInfo
     */
    protected void reloadClusterInfo() {
        LogUtils.writeLog(TAG, "BasicClient init host =reloadClusterInfo()");
        // The request counter is not reset here; only the check in httpGet and httpPost resets it.
        clusterInfo.reloadClusterInfo();
    }

  
    public <T> T parseT(String json, Type type) {
        LogUtils.writeLog(TAG, new StringBuilder().append("result = ").append(json).toString());
        // A reply from httpFailure goes through the same path, so the parsed result then has at
        // most its code set.
        return gson.fromJson(json, type);
    }

    public static String generateUUID() {
        // Each call yields a new time-based UUID from java-uuid-generator.
        UUID uuid = Generators.timeBasedGenerator().generate();
        return uuid.toString();
    }
    private void addQueue(String rid){
        concurrentLinkedQueue.offer(rid);
        // Offer, then trim: the oldest ids are dropped until at most 20 remain, so the 21st id
        // pushes out the first.
        while(concurrentLinkedQueue.size()>CONCURRENT_LINKED_QUEUE_MAX_LEN){
            concurrentLinkedQueue.poll();
        }
    }
    
    protected List<RunningServer> getHosts(int serviceType){
    	List<RunningServer> hosts=null;
    	// Each service type constant maps to its ClusterInfo list. Any other type gets an empty
    	// list, so the cycle methods go straight to a reload and then end with the host-init error
    	// if the list is still empty.
    	switch (serviceType){
    	case Constant.SERVER_TYPE_USER:hosts = clusterInfo.getUserHosts();break;
    	case Constant.SERVER_TYPE_MESSAGE:hosts = clusterInfo.getMessageHosts();break;
    	case Constant.SERVER_TYPE_MESSAGE_SHORT:hosts = clusterInfo.getMessage_shortHosts();break;
    	case Constant.SERVER_TYPE_PAY:hosts = clusterInfo.getPayHosts();break;
    	case Constant.SERVER_TYPE_IOS_PUSH:hosts = clusterInfo.getIos_pushHosts();break;
    	case Constant.SERVER_TYPE_RECOMMEND:hosts = clusterInfo.getRecommendHosts();break;
    	case Constant.SERVER_TYPE_CHOUTI_DATA:hosts = clusterInfo.getChouti_dataHosts();break;
    	case Constant.SERVER_TYPE_YOU_KONG:hosts = clusterInfo.getYouKongHosts();break;
    	default:hosts = new ArrayList<RunningServer>(0);
    	}
    	return hosts;
    }

    public static void main(String args[]) {
    	
    	try {
    		BasicClient basicClient = new BasicClient();
    		// Prints the read timeout to check the setting made in the constructor.
    		System.out.println(basicClient.client.getReadTimeout());
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
	}
    
    
}
