/*
 * Two-argument callback receiving a list of user scopes and a Throwable. On error it passes a
 * message containing the error to j_2.d.b and forwards the error to onError, and onSuccess is not
 * called. Otherwise it builds a LinkedHashMap keyed by each scope's a() value in list order and
 * passes it to onSuccess. A null list yields e0_2.f() instead of a built map.
 */
package picker;

import ba.Function1;
import ba.Function2;

import ca.Lambda;

import com.kakao.sdk.friend.core.network.model.PickerUserScope;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import q9.q_2;
import q9.w_2;
import q9.Unit;

import r9.e0_2;
import r9.k_2;

import s7.j_2;

public final class ScopeMapCallback extends Lambda implements Function2 {
    public final Function1<Throwable, Unit> onError;
    public final Function1<Map<Long, PickerUserScope>, Unit> onSuccess;

    public ScopeMapCallback(final Function1<? super Throwable, Unit> onError, final Function1<? super Map<Long, PickerUserScope>, Unit> onSuccess) {
        super(2);
        this.onError = (Function1<Throwable, Unit>) onError;
        this.onSuccess = (Function1<Map<Long, PickerUserScope>, Unit>) (Function1) onSuccess;
    }

    @Override
    public final Object m(final Object scopes, final Object failure) {
        final List list = (List)scopes;
        final Throwable error = (Throwable)failure;
        if (error != null) {
            j_2.d.b("동의 항목 체크 에러: " + error);
            this.onError.h(error);
        }
        else {
            final Function1<Map<Long, PickerUserScope>, Unit> callback = this.onSuccess;
            Map map;
            if (list != null) {
                final int capacity = ha.d_2.b(e0_2.b(k_2.q(list, 10)), 16);
                map = new LinkedHashMap<>(capacity);
                for (final PickerUserScope scope : (Iterable<PickerUserScope>) list) {
                    final q_2 pair = w_2.a(scope.a(), scope);
                    // A repeated key overwrites the earlier scope but keeps its first insertion
                    // position in the LinkedHashMap.
                    map.put(pair.c(), pair.d());
                }
            }
            else {
                map = e0_2.f();
            }
            callback.h(map);
        }
        return Unit.a;
    }
}
