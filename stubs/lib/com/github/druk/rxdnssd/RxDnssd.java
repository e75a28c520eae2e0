/*
 * Stand-in for the rxdnssd library (com.github.druk.rxdnssd), which is not served on Maven Central: only the
 * members this app uses, with DNS-SD browse and resolve handed on to jmdns.
 */
package com.github.druk.rxdnssd;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

import rx.Emitter;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * DNS-SD over rx: browse(regType, domain) emits each service found (name only);
 * compose(resolve()) turns each into one with its addresses, port and TXT records.
 */
public abstract class RxDnssd {

    private static final long RESOLVE_TIMEOUT_MS = 3000;
    /**
     * One jmdns per address, kept open, as a phone has one mDNS daemon: a new browse starts from
     * what it already knows (a fresh instance whose first queries go unanswered finds nothing).
     */
    private static final Map<InetAddress, JmDNS> DAEMONS = new HashMap<>();

    /** The address jmdns binds to. */
    protected abstract InetAddress bindAddress() throws IOException;

    /** Called when a browse starts and when it ends. */
    protected void browsing(boolean on) {
    }

    /** Browses for regType (e.g. "_slbus._tcp.") in domain (e.g. "local.") until unsubscribed. */
    public Observable<BonjourService> browse(final String regType, final String domain) {
        return Observable.create(emitter -> {
            try {
                final JmDNS jmdns = daemon(bindAddress());
                browsing(true);
                ServiceListener listener = new ServiceListener() {
                    @Override
                    public void serviceAdded(ServiceEvent event) {
                        emitter.onNext(new BonjourService(jmdns, event.getName(), event.getType()));
                    }

                    @Override
                    public void serviceRemoved(ServiceEvent event) {
                    }

                    @Override
                    public void serviceResolved(ServiceEvent event) {
                    }
                };
                emitter.setCancellation(() -> {
                    jmdns.removeServiceListener(regType + domain, listener);
                    browsing(false);
                });
                jmdns.addServiceListener(regType + domain, listener);
            } catch (IOException e) {
                emitter.onError(e);
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    private static synchronized JmDNS daemon(InetAddress address) throws IOException {
        JmDNS jmdns = DAEMONS.get(address);
        if (jmdns == null) {
            jmdns = JmDNS.create(address);
            DAEMONS.put(address, jmdns);
        }
        return jmdns;
    }

    /** Resolves each browsed service; services that do not answer in time are left out. */
    public Observable.Transformer<BonjourService, BonjourService> resolve() {
        return services -> services.flatMap(service -> Observable.fromCallable(() -> {
            ServiceInfo info = service.dns.getServiceInfo(service.type, service.getServiceName(), RESOLVE_TIMEOUT_MS);
            return info == null ? null : new BonjourService(service.dns, info);
        }).subscribeOn(Schedulers.io()).filter(resolved -> resolved != null));
    }
}
