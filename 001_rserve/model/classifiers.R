# The six classifiers of the model. Sourced in each R session (chdir = TRUE, from this folder):
# each method is fitted once on training.csv, with the parameters of its .properties file, and
# perform<METHOD>(sample) gives the class probabilities of the sample (a one-row data frame with
# the features as columns) as a named numeric vector.
set.seed(1)
training <- read.csv("training.csv")
features <- setdiff(names(training), "species")
species <- factor(training$species)
center <- colMeans(training[features])
spread <- apply(training[features], 2, sd)
x <- scale(training[features], center, spread)
scaled <- function(sample) scale(sample[1, features, drop = FALSE], center, spread)
property <- function(file, key) {
  read.table(file, sep = "=", strip.white = TRUE, row.names = 1, colClasses = "character")[key, 1]
}

# kernel-weighted k nearest neighbours (Minkowski distance), the distances scaled by the k+1st
kknn.k <- as.numeric(property("kknn.properties", "k"))
kknn.distance <- as.numeric(property("kknn.properties", "distance"))
kknn.kernel <- property("kknn.properties", "kernel")
performKKNN <- function(sample) {
  d <- rowSums(abs(sweep(x, 2, scaled(sample)[1, ]))^kknn.distance)^(1 / kknn.distance)
  near <- order(d)[seq_len(kknn.k + 1)]
  D <- d[near[seq_len(kknn.k)]] / max(d[near[kknn.k + 1]], 1e-6)
  w <- switch(kknn.kernel, rectangular = rep(1, kknn.k), triangular = 1 - D, gaussian = dnorm(D))
  p <- sapply(levels(species), function(s) sum(w[species[near[seq_len(kknn.k)]] == s]))
  p / sum(p)
}

# class: the vote share of the winning class among the k nearest neighbours
knn.k <- as.numeric(property("knn.properties", "k"))
performKNN <- function(sample) {
  r <- knn(x, scaled(sample), species, k = knn.k, prob = TRUE)
  setNames(attr(r, "prob"), as.character(r))
}

nn <- nnet(x, class.ind(species), softmax = TRUE, trace = FALSE,
           size = as.numeric(property("nn.properties", "size")),
           decay = as.numeric(property("nn.properties", "decay")),
           maxit = as.numeric(property("nn.properties", "maxit")),
           MaxNWts = as.numeric(property("nn.properties", "MaxNWts")))
performNN <- function(sample) predict(nn, scaled(sample))[1, ]

# on the first pca principal components of the scaled features
qda.pc <- prcomp(training[features], scale. = TRUE)
qda.n <- seq_len(as.numeric(property("qda.properties", "pca")))
qda.fit <- qda(qda.pc$x[, qda.n, drop = FALSE], species)
performQDA <- function(sample) predict(qda.fit, predict(qda.pc, sample[1, features])[, qda.n, drop = FALSE])$posterior[1, ]

rf <- randomForest(x, species, mtry = as.numeric(property("rf.properties", "mtry")),
                   ntree = as.numeric(property("rf.properties", "ntree")))
performRF <- function(sample) predict(rf, scaled(sample), type = "prob")[1, ]

svm.fit <- svm(x, species, probability = TRUE, cost = as.numeric(property("svm.properties", "cost")),
               gamma = as.numeric(property("svm.properties", "gamma")))
performSVM <- function(sample) attr(predict(svm.fit, scaled(sample), probability = TRUE), "probabilities")[1, ]
