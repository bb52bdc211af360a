// Stand-in for Minecraft's PathPackResources: a pack in a folder.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.resources.IoSupplier;

public class PathPackResources implements PackResources {
    private final PackLocationInfo location;
    private final Path root;

    public PathPackResources(PackLocationInfo location, Path root) {
        this.location = location;
        this.root = root;
    }

    @Override
    public IoSupplier<InputStream> getRootResource(String... path) {
        Path file = root.resolve(String.join("/", path));
        return Files.isRegularFile(file) ? () -> Files.newInputStream(file) : null;
    }

    @Override
    public void listResources(PackType type, String namespace, String path, ResourceOutput output) {
        Path nsDir = root.resolve(type.getDirectory()).resolve(namespace);
        Path dir = nsDir.resolve(path);
        if (!Files.isDirectory(dir)) {
            return;
        }
        try (Stream<Path> files = Files.walk(dir)) {
            // A file whose relative path breaks the ResourceLocation character rules throws here,
            // while Minecraft logs such files and skips them.
            files.filter(Files::isRegularFile).sorted().forEach(file -> output.accept(
                    ResourceLocation.fromNamespaceAndPath(namespace, nsDir.relativize(file).toString().replace('\\', '/')),
                    () -> Files.newInputStream(file)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public Set<String> getNamespaces(PackType type) {
        Set<String> namespaces = new TreeSet<>();
        try (Stream<Path> dirs = Files.list(root.resolve(type.getDirectory()))) {
            // Every folder name is added, even one that is not a valid namespace, while Minecraft
            // leaves those out with a warning.
            dirs.filter(Files::isDirectory).forEach(d -> namespaces.add(d.getFileName().toString()));
        } catch (IOException ignored) {
            // A pack without this type's folder has no namespaces for it.
        }
        return namespaces;
    }

    @Override
    public PackLocationInfo location() {
        return location;
    }

    @Override
    public void close() {
    }

    public static class PathResourcesSupplier implements Pack.ResourcesSupplier {
        private final Path content;

        public PathResourcesSupplier(Path content) {
            this.content = content;
        }

        @Override
        public PackResources openPrimary(PackLocationInfo location) {
            return new PathPackResources(location, content);
        }

        @Override
        public PackResources openFull(PackLocationInfo location, Pack.Metadata metadata) {
            // The metadata is ignored, so no overlay folders are layered over the pack, unlike
            // Minecraft's folder supplier.
            return openPrimary(location);
        }
    }
}
