// Stand-in for the host (FML): finds @SubscribeEvent methods and calls those whose parameter type matches.
package cpw.mods.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    private static final class Listener {
        final Object target;
        final Method method;
        final Class<?> type;
        final boolean receiveCanceled;

        Listener(Object target, Method method) {
            this.target = target;
            this.method = method;
            this.type = method.getParameterTypes()[0];
            this.receiveCanceled = method.getAnnotation(SubscribeEvent.class).receiveCanceled();
            method.setAccessible(true);
        }
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    public void register(Object target) {
        for (Listener l : listeners) {
            if (l.target == target) return;
        }
        for (Method m : target.getClass().getMethods()) {
            if (m.isAnnotationPresent(SubscribeEvent.class) && m.getParameterTypes().length == 1
                    && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                listeners.add(new Listener(target, m));
            }
        }
    }

    public boolean post(Event event) {
        // Listeners run in the order they were registered; FML's bus orders them by the priority
        // in @SubscribeEvent, which this stub ignores.
        for (Listener l : listeners) {
            if (!l.type.isInstance(event)) continue;
            if (event.isCanceled() && !l.receiveCanceled) continue;
            try {
                l.method.invoke(l.target, event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return event.isCancelable() && event.isCanceled();
    }
}
