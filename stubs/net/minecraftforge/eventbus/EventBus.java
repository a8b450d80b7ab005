// Stand-in for Forge's eventbus EventBus: reflective listeners, priority order, cancellation.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> eventType, Type generic,
                            Object owner, Consumer<Event> call) {}

    private volatile List<Listener> listeners = List.of();
    private final Set<Object> registered = new HashSet<>();

    @Override
    public synchronized void register(Object target) {
        if (!registered.add(target)) return;
        boolean isClass = target instanceof Class<?>;
        for (Method method : (isClass ? (Class<?>) target : target.getClass()).getMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class)) continue;
            Class<?>[] params = method.getParameterTypes();
            if (Modifier.isStatic(method.getModifiers()) != isClass || params.length != 1 || !Event.class.isAssignableFrom(params[0]))
                throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent annotation, but is "
                        + (isClass ? "not static" : "static") + " or does not take one Event argument");
            Type generic = null;
            if (GenericEvent.class.isAssignableFrom(params[0]) && method.getGenericParameterTypes()[0] instanceof ParameterizedType p) {
                generic = p.getActualTypeArguments()[0];
                if (generic instanceof ParameterizedType raw) generic = raw.getRawType();
                if (generic instanceof WildcardType) generic = null; // Gen<?>: every generic type
            }
            method.setAccessible(true);
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            Object instance = isClass ? null : target;
            add(new Listener(annotation.priority(), annotation.receiveCanceled(), params[0], generic, target, event -> {
                try {
                    method.invoke(instance, event);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException r) throw r;
                    if (e.getCause() instanceof Error err) throw err;
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }));
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) { addListener(EventPriority.NORMAL, false, consumer); }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) { addListener(priority, false, consumer); }

    /**
     * Here and in the overload below, a GenericEvent subtype is accepted with no generic filter,
     * so the listener gets events of every generic type; Forge's addListener throws
     * IllegalArgumentException for generic event types and points callers to addGenericListener.
     */
    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Consumer<T> consumer) {
        addTyped(priority, receiveCancelled, resolve(consumer), null, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        addTyped(priority, receiveCancelled, eventType, null, consumer);
    }

    @Override
    public <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericClassFilter, Consumer<T> consumer) {
        addTyped(EventPriority.NORMAL, false, resolve(consumer), genericClassFilter, consumer);
    }

    // The event type of a lambda / method reference, as Forge resolves it.
    private static Class<?> resolve(Consumer<?> consumer) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        if (type == TypeResolver.Unknown.class) throw new IllegalStateException("Failed to resolve consumer event type: " + consumer);
        return type;
    }

    @SuppressWarnings("unchecked")
    private <T extends Event> void addTyped(EventPriority priority, boolean receiveCancelled, Class<?> type, Type generic, Consumer<T> consumer) {
        add(new Listener(priority, receiveCancelled, type, generic, consumer, event -> consumer.accept((T) event)));
    }

    private synchronized void add(Listener listener) {
        List<Listener> copy = new ArrayList<>(listeners);
        copy.add(listener);
        copy.sort(Comparator.comparing(Listener::priority)); // stable: registration order within a priority
        listeners = List.copyOf(copy);
    }

    @Override
    public synchronized void unregister(Object object) {
        registered.remove(object);
        listeners = listeners.stream().filter(l -> l.owner() != object).toList();
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : listeners) {
            if (!listener.eventType().isInstance(event) || event.isCanceled() && !listener.receiveCanceled()) continue;
            if (listener.generic() != null
                    && !(event instanceof GenericEvent<?> g && listener.generic().equals(g.getGenericType()))) continue;
            listener.call().accept(event);
        }
        return event.isCancelable() && event.isCanceled();
    }
}
