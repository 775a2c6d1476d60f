package kd.epm.eb.common.thread;

import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

/**
 * EPM 公用线程池
 */
public class EpmThreadPools {

    /**
     * 通用线程池：消息发送等不需等待结果的任务
     */
    public static final ThreadPool CommPools = ThreadPools.newCachedThreadPool("epm-comm-pool");
}
