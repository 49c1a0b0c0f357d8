package cn.zaltador.api.renr.share;

/** Stand-in (not the vendor's code): a share that was accepted. */
public class ShareResponseBean {
}
